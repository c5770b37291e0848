/*
 * Checks both classes named FileManagerUtils, the one in utils and the one in
 * com.dormeno.callrecorder, against a save folder under Robolectric's external storage. setUp
 * leaves two empty recordings there. The syncs turn them into call table rows, read back through
 * getAllCallRecord. The .desc tests check that both classes read and write the same file.
 */
package com.dormeno.callrecorder.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.info.CallRecordInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Storage synced into the call table, and .desc files, in both FileManagerUtils. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerUtilsTest {
    private File folder;
    private Setting setting;

    @Before
    public void setUp() throws IOException {
        setting = new Setting(RuntimeEnvironment.getApplication());
        // The default save folder; the paths used below start with CallRecorder, which is what it
        // is expected to be.
        folder = new File(Environment.getExternalStorageDirectory(), setting.getSaveFolder());
        folder.mkdirs();
        new File(folder, "described.m4a").createNewFile();
        File plain = new File(folder, "plain.m4a");
        plain.createNewFile();
        // A known modification time that a sync with no .desc entry is expected to take as the
        // start time.
        plain.setLastModified(5000L);
    }

    private static CallRecordInfo call(String path, long startTime, String number) {
        CallRecordInfo call = new CallRecordInfo();
        call.filePath = path;
        call.startTime = startTime;
        // Every helper call lasts one minute; the tests only compare number, start time, type and
        // memo.
        call.endTime = startTime + 60000L;
        call.phoneNumber = number;
        call.callType = CallRecordInfo.OUTGOING_CALL_TYPE;
        return call;
    }

    private static ArrayList<CallRecordInfo> list(CallRecordInfo... calls) {
        ArrayList<CallRecordInfo> list = new ArrayList<CallRecordInfo>();
        for (CallRecordInfo call : calls) list.add(call);
        return list;
    }

    private static ArrayList<CallRecordInfo> rows() {
        return FileManagerUtils.getAllCallRecord(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns null when no row has that path, so a field read on the result then throws.
     */
    private CallRecordInfo row(String path) {
        for (CallRecordInfo row : rows()) {
            if (path.equals(row.filePath)) return row;
        }
        return null;
    }

    @Test
    public void syncAddsRowsFromDescOrFileThenUpdates() throws IOException {
        // A file that is not a recording and must get no row.
        new File(folder, ".nomedia").createNewFile();
        // The entry lands in folder/described.m4a.desc, beside the recording.
        FileManagerUtils.createRecordToDescFile(RuntimeEnvironment.getApplication(), list(call("CallRecorder/described.m4a", 1000L, "0101234")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Four files give two rows: one for each recording, none for .nomedia or the .desc.
        FileManagerUtils.syncFile(activity, setting, "", null);
        assertEquals("no row for .nomedia or the .desc", 2, rows().size());
        CallRecordInfo described = row("CallRecorder/described.m4a");
        assertEquals("0101234", described.phoneNumber);
        assertEquals(1000L, described.startTime);
        assertEquals(CallRecordInfo.OUTGOING_CALL_TYPE, described.callType);
        CallRecordInfo plain = row("CallRecorder/plain.m4a");
        // plain.m4a has no .desc entry, so its start is the 5000 set as its modification time and
        // its type is unknown.
        assertEquals(5000L, plain.startTime);
        assertEquals(CallRecordInfo.UNKNOWN_TYPE, plain.callType);

        // Describes the same recording again with another number, to check that a second sync
        // changes the existing row.
        FileManagerUtils.createRecordToDescFile(RuntimeEnvironment.getApplication(), list(call("CallRecorder/described.m4a", 1000L, "0109999")));
        FileManagerUtils.syncFile(activity, setting, "", null);
        assertEquals("updated, not added again", 2, rows().size());
        assertEquals("0109999", row("CallRecorder/described.m4a").phoneNumber);
    }

    @Test
    public void olderSyncOnlyAddsRowsForNewFiles() {
        FileManagerUtils.createRecordToDescFile(RuntimeEnvironment.getApplication(), list(call("CallRecorder/described.m4a", 1000L, "0101234")));
        // The class of the same name in the parent package takes only a context and the setting.
        com.dormeno.callrecorder.FileManagerUtils.syncFile(RuntimeEnvironment.getApplication(), setting);
        assertEquals(2, rows().size());
        CallRecordInfo described = row("CallRecorder/described.m4a");
        assertEquals("the free build reads no .desc", CallRecordInfo.UNKNOWN_TYPE, described.callType);

        // Changing the file's time and syncing again leaves the start time as it was, so this sync
        // adds rows only for files that have none.
        new File(folder, "described.m4a").setLastModified(9000L);
        com.dormeno.callrecorder.FileManagerUtils.syncFile(RuntimeEnvironment.getApplication(), setting);
        assertEquals(2, rows().size());
        assertEquals(described.startTime, row("CallRecorder/described.m4a").startTime);
    }

    @Test
    public void descFilesAreCreatedReadAndUpdatedByStartTime() {
        String desc = folder + "/described.m4a.desc";
        // Two entries for one recording, told apart by start time.
        FileManagerUtils.createRecordToDescFile(RuntimeEnvironment.getApplication(),
                list(call("CallRecorder/described.m4a", 1000L, "0101111"), call("CallRecorder/described.m4a", 2000L, "0102222")));
        CallRecordInfo changed = call("CallRecorder/described.m4a", 2000L, "0103333");
        changed.memo = "memo";
        // The entry whose start time matches, 2000, is rewritten with the new number and memo,
        // while the entry at 1000 keeps 0101111.
        FileManagerUtils.updateDescFile(RuntimeEnvironment.getApplication(), changed, desc);

        ArrayList<CallRecordInfo> read = FileManagerUtils.getDataFromDescFile(desc);
        assertEquals(2, read.size());
        assertEquals("0101111", read.get(0).phoneNumber);
        assertEquals("0103333", read.get(1).phoneNumber);
        assertEquals("memo", read.get(1).memo);
        // A .desc that does not exist reads as an empty list.
        assertEquals(0, FileManagerUtils.getDataFromDescFile(folder + "/missing.desc").size());

        // the older copy reads and writes the same files
        changed.memo = "older";
        // This updateDescFile takes no context but finds the entry at 2000 the same way.
        com.dormeno.callrecorder.FileManagerUtils.updateDescFile(changed, desc);
        read = com.dormeno.callrecorder.FileManagerUtils.getDataFromDescFile(desc);
        assertEquals(2, read.size());
        assertEquals("0101111", read.get(0).phoneNumber);
        assertEquals("older", read.get(1).memo);
        com.dormeno.callrecorder.FileManagerUtils.createRecordToDescFile(list(call("CallRecorder/plain.m4a", 3000L, "0104444")));
        // A .desc written by the parent-package class for plain.m4a is found at
        // folder/plain.m4a.desc and read by the utils class.
        assertEquals("0104444", FileManagerUtils.getDataFromDescFile(folder + "/plain.m4a.desc").get(0).phoneNumber);
    }
}
