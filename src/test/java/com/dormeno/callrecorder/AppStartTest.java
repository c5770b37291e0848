/*
 * Checks application start-up and the launcher routing under Robolectric. The first test inspects
 * the shared Volley setup and the one-time start-up change to the audio source setting, which
 * depends on the reported manufacturer. The second launches MainActivity with ACTION_MAIN with and
 * without a stored password, then the way the lock screen launches it.
 */
package com.dormeno.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.volley.VolleyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The application starts, and the launcher opens the list or the lock. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationSetsUpVolleyAndAdjustsSamsungSourceOnce() {
        VolleyManager volley = VolleyManager.getInstance();
        assertNotNull(volley.getRequestQueue());
        assertNotNull(volley.getImageLoader());
        // assertSame: the manager's cookie store is the client's own object.
        assertSame(volley.getCookieStore(), volley.getHttpClient().getCookieStore());

        CallRecorderApplication app = (CallRecorderApplication) RuntimeEnvironment.getApplication();
        Setting setting = new Setting(app);
        setting.setSourceType(1);
        // onCreate is called again by hand to rerun start-up against the setting just stored; with
        // the default manufacturer, source 1 is kept.
        app.onCreate();
        assertEquals("not a Samsung: left alone", 1, setting.getSourceType());

        ShadowBuild.setManufacturer("samsung");
        app.onCreate();
        // With that manufacturer set, start-up switches the source to 100, the value
        // CallRecordService maps to the microphone.
        assertEquals(100, setting.getSourceType());
        setting.setSourceType(1);
        // A later start after the source is set back to 1 leaves it, so the switch is applied
        // once, not on every start.
        app.onCreate();
        assertEquals("switched once only", 1, setting.getSourceType());
    }

    @Test
    public void launchWithPasswordOpensLockElseList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(main.findViewById(android.R.id.list) instanceof ListView);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Any non-empty stored value triggers the lock, since MainActivity checks only its length.
        new Setting(RuntimeEnvironment.getApplication()).setPassword("c2VjcmV0");
        MainActivity locked = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent started = shadowOf(locked).getNextStartedActivity();
        assertEquals(PasswordLockActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(locked.isFinishing());

        // An intent without an action, as the lock screen sends, skips the check and shows the
        // list even with the password stored.
        Intent fromLock = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity unlocked = Robolectric.buildActivity(MainActivity.class, fromLock).setup().get();
        assertNotNull(unlocked.findViewById(android.R.id.list));
        assertNull(shadowOf(unlocked).getNextStartedActivity());
    }
}
