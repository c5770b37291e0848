/*
 * Exercises the recordings list end to end. Rows are written straight to the database, then the
 * activity is built and checked for the adapter's order, the menu intent for a tapped row, and the
 * reload on the update broadcast.
 */
package com.dormeno.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dormeno.callrecorder.db.CallDbAdapter;
import com.dormeno.callrecorder.info.CallRecordInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list of recordings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Inserts a database row only; no audio file is created for it.
     */
    private static void save(String number, long startTime) {
        CallRecordInfo call = new CallRecordInfo();
        call.phoneNumber = number;
        call.startTime = startTime;
        call.filePath = "CallRecorder/" + number + ".m4a";
        CallDbAdapter db = new CallDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.createRecord(call);
        db.close();
    }

    @Test
    public void listsNewestFirstOpensMenuAndReloads() {
        save("0101111", 1000L);
        save("0102222", 2000L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);

        assertEquals(2, list.getAdapter().getCount());
        // Start time 2000 sorts before 1000, so the later call is row 0.
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("0102222\n"));
        assertTrue(((String) list.getAdapter().getItem(1)).startsWith("0101111\n"));

        // Clicking position 1 must put exactly that record, the older call, alone in the menu's
        // calls extra.
        list.performItemClick(null, 1, 1);
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuDialogActivity.class.getName(), menu.getComponent().getClassName());
        ArrayList<CallRecordInfo> calls = menu.getParcelableArrayListExtra("calls");
        assertEquals(1, calls.size());
        assertEquals("0101111", calls.get(0).phoneNumber);

        save("0103333", 3000L);
        activity.sendBroadcast(new Intent("com.dormeno.callrecorder.UPDATE_CALL_RECORD_ACTION"));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the adapter shows the third row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("0103333\n"));
    }
}
