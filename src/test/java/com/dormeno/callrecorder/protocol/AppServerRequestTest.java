/*
 * Sends the version check and the new-wallpaper request through the application's Volley queue to
 * a MakerServer and checks the parsed ResponseMessage. It then checks that NET comes back both
 * when no server answers and when a reply item lacks fields. await turns each callback into a
 * return value the tests can assert on.
 */
package com.dormeno.callrecorder.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormeno.callrecorder.info.WallpaperInfomation;
import com.dormeno.callrecorder.volley.VolleyManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.MakerServer;

/** App-server requests through the started application's Volley queue. */
@RunWith(RobolectricTestRunner.class)
public class AppServerRequestTest {
    @Rule
    public TemporaryFolder outbox = new TemporaryFolder();

    /** Sends through the app's queue and waits on the main thread for the listener's answer. */
    static ResponseMessage await(java.util.function.Consumer<ResponseListener> send) throws InterruptedException {
        // Gives the listener lambda somewhere to put its answer that the loop below can poll.
        AtomicReference<ResponseMessage> answer = new AtomicReference<ResponseMessage>();
        send.accept(answer::set);
        long deadline = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            // Robolectric runs work posted to the main looper only when the looper is idled, so
            // listener calls posted there need this. The sleep gives the queue's own threads time
            // to reach the server.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Ten seconds without an answer fails here instead of hanging the test.
        assertNotNull("an answer came", answer.get());
        return answer.get();
    }

    private static ResponseMessage versionCheck() throws InterruptedException {
        return await(listener -> new VersionCheckRequest(RuntimeEnvironment.getApplication())
                .request(VolleyManager.getInstance().getRequestQueue(), listener, ServerUrl.APP_HOST + ServerUrl.MAIL_VERSION_CHECK_SUBURL));
    }

    private static ResponseMessage newWallpapers(int latestSeq) throws InterruptedException {
        return await(listener -> new GetNewWallpaperRequest(RuntimeEnvironment.getApplication())
                .request(VolleyManager.getInstance().getRequestQueue(), listener, latestSeq));
    }

    @Test
    public void versionAndNewWallpapersFromTheServer() throws Exception {
        MakerServer server = new MakerServer(443, "2.3.1", outbox.getRoot());
        try {
            ResponseMessage version = versionCheck();
            assertEquals("00", version.getResultCode());
            assertEquals("2.3.1", version.getValue());

            // Asked for items above seq 1, the server lists those with a higher seq newest first,
            // so seq 3 comes before seq 2.
            ResponseMessage wallpapers = newWallpapers(1);
            assertEquals("00", wallpapers.getResultCode());
            @SuppressWarnings("unchecked")
            List<WallpaperInfomation> list = (List<WallpaperInfomation>) wallpapers.getValue();
            assertEquals(2, list.size());
            assertEquals(3, list.get(0).getSeq());
            assertEquals("Night city", list.get(0).getTitle());
            assertEquals("/pic/mid/3.jpg", list.get(0).getMidsrc());
            assertEquals(2, list.get(1).getSeq());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownOrAnItemItCannotReadAnswersNet() throws Exception {
        // With no server started, both requests fail to connect and report NET.
        assertEquals("NET", versionCheck().getResultCode());
        assertEquals("NET", newWallpapers(0).getResultCode());

        AtomicReference<ResponseMessage> answer = new AtomicReference<ResponseMessage>();
        GetNewWallpaperRequest request = new GetNewWallpaperRequest(RuntimeEnvironment.getApplication());
        // This queue has no cache and no network and is never started, so nothing goes out through
        // it; the reply is fed straight to onResponse instead.
        request.request(new com.android.volley.RequestQueue(new com.android.volley.toolbox.NoCache(), null), answer::set, 0);
        // The one item carries only an author field. The answer is read without idling the looper,
        // so onResponse calls the listener on this thread.
        request.onResponse("{\"rtncode\":\"00\",\"list\":[{\"author\":\"Mina\"}]}");
        assertEquals("NET", answer.get().getResultCode());
    }
}
