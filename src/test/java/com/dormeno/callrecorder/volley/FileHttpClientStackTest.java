package com.dormeno.callrecorder.volley;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** URLs of the file: scheme served from disk through the application's Volley queue. */
@RunWith(RobolectricTestRunner.class)
public class FileHttpClientStackTest {

    @Test
    public void fileUrlIsReadFromDisk() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(file.toPath(), "saved on disk".getBytes("UTF-8"));

        AtomicReference<Object> answer = new AtomicReference<Object>();
        // Both the response listener and the error listener fill answer, so a failure shows up as
        // the error object in the assertion message rather than as a timeout.
        VolleyManager.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, "file://" + file.getAbsolutePath(),
                answer::set, answer::set));
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, idling the main looper so the posted response reaches its
        // listener.
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("saved on disk", answer.get());
    }
}
