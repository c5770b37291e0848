/*
 * Drives the recording service the way a call would, with phone broadcasts sent in the order a
 * call produces them. Each broadcast goes through the receiver, and the intent it starts is handed
 * to one service built per test. Tests then check the rows in the call table, the .desc file
 * written beside the recording and the last broadcast sent. Settings are written through Setting
 * before the first broadcast of a call.
 */
package com.dormeno.callrecorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.db.CallDbAdapter;
import com.dormeno.callrecorder.info.CallRecordInfo;
import com.dormeno.callrecorder.utils.FileManagerUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's call broadcasts reach CallReceiver, whose commands make the service record. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordServiceTest {
    private Application app;
    private CallRecordService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One service instance takes all of a test's commands, so an ongoing recording carries
        // from one broadcast to the next.
        service = Robolectric.buildService(CallRecordService.class).create().get();
    }

    /** Delivers a broadcast as the system would, then runs the service with what the receiver started. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to the receiver registered for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a startService call instead of running the service, so the intent is
        // taken from its queue and passed to onStartCommand by hand. Taking it also removes it, so
        // each broadcast sees only its own start.
        Intent command = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver starts the service", command);
        service.onStartCommand(command, 0, 1);
    }

    private Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private ArrayList<CallRecordInfo> calls() {
        return FileManagerUtils.getAllCallRecord(app);
    }

    /** The one row saved: an outgoing call to the number, recorded into CallRecorder. */
    private CallRecordInfo onlyOutgoingCall(String number) {
        ArrayList<CallRecordInfo> calls = calls();
        assertEquals(1, calls.size());
        CallRecordInfo call = calls.get(0);
        assertEquals(number, call.phoneNumber);
        assertEquals(CallRecordInfo.OUTGOING_CALL_TYPE, call.callType);
        // A path under CallRecorder named with eight digits, an underscore, six digits and .m4a;
        // the path itself is the failure message.
        assertTrue(call.filePath, call.filePath.matches("CallRecorder/\\d{8}_\\d{6}\\.m4a"));
        return call;
    }

    @Test
    public void outgoingCallIsRecordedWithRowDescAndBroadcast() {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0101234"));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));

        CallRecordInfo call = onlyOutgoingCall("0101234");
        // An endTime no earlier than startTime shows that IDLE ended the call that OFFHOOK
        // started.
        assertTrue(call.endTime >= call.startTime);

        // The .desc sits beside the recording under external storage, named as the file with .desc
        // appended, and repeats its number and start time.
        String desc = Environment.getExternalStorageDirectory() + "/" + call.filePath + ".desc";
        ArrayList<CallRecordInfo> described = FileManagerUtils.getDataFromDescFile(desc);
        assertEquals(1, described.size());
        assertEquals("0101234", described.get(0).phoneNumber);
        assertEquals(call.startTime, described.get(0).startTime);

        // The test's own phone broadcasts are in this list too, so only the newest one is expected
        // to be the update notice.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.dormeno.callrecorder.UPDATE_CALL_RECORD_ACTION", update.getAction());
    }

    @Test
    public void incomingCallTakesRingingNumberAndNameOptions() {
        Setting setting = new Setting(app);
        setting.setAddPhonenumberToFile(true);
        // With these settings the expected name gains the incoming number and ends in .amr, inside
        // Rec instead of CallRecorder.
        setting.setFileFormat(3);
        setting.setSaveFolder("Rec");

        // For an incoming call the number comes from the RINGING broadcast, since no outgoing-call
        // broadcast names it.
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0209876"));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));

        CallRecordInfo call = calls().get(0);
        assertEquals("0209876", call.phoneNumber);
        assertEquals(CallRecordInfo.INCOMMING_CALL_TYPE, call.callType);
        assertTrue(call.filePath, call.filePath.matches("Rec/\\d{8}_\\d{6}_0209876\\.amr"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), call.filePath + ".desc").exists());
    }

    @Test
    public void callWaitingDuringRecordingKeepsTheRecordedCall() {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0261110000"));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // A second call rings during the recording. Its number must not replace the outgoing one,
        // and the later OFFHOOK must not add a second row.
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0109876543"));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));

        CallRecordInfo call = onlyOutgoingCall("0261110000");
        assertTrue(new File(Environment.getExternalStorageDirectory(), call.filePath + ".desc").exists());
    }

    @Test
    public void nothingIsRecordedWhenSwitchedOffOrNotStarted() {
        new Setting(app).setRecordEnable(false);
        // The broadcast helper still asserts a started service here, so with recording off the
        // receiver starts the service anyway and no row results.
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(0, calls().size());

        // an end with no recording running saves nothing either
        new Setting(app).setRecordEnable(true);
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(0, calls().size());
        // Every started-service intent was consumed by a broadcast, so none is left queued.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
