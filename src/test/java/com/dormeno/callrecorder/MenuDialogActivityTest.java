/*
 * Tests each item of the per-recording menu against real files under the emulated external
 * storage. setUp saves one recording the way the service does: an empty audio file, a database row
 * with its id, and a .desc file. Each test opens the menu with that record and picks an item by
 * list position. Where the item opens a dialog, the test fills its text field and presses OK.
 * Positions 0 to 4 are listen, delete, share, rename and memo, and the checks cover started
 * intents, files on disk, database rows, .desc contents and toasts.
 */
package com.dormeno.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dormeno.callrecorder.db.CallDbAdapter;
import com.dormeno.callrecorder.info.CallRecordInfo;
import com.dormeno.callrecorder.utils.FileManagerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu for one recording. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogActivityTest {
    private File base;
    private CallRecordInfo record;

    @Before
    public void setUp() throws IOException {
        base = Environment.getExternalStorageDirectory();
        record = saveRecording("a.m4a", 1000L);
    }

    /** A recording file, its row and its .desc, as the service leaves them. */
    private CallRecordInfo saveRecording(String name, long startTime) throws IOException {
        File folder = new File(base, "CallRecorder");
        folder.mkdirs();
        new File(folder, name).createNewFile();
        CallRecordInfo call = new CallRecordInfo();
        call.phoneNumber = "0101234";
        call.startTime = startTime;
        call.filePath = "CallRecorder/" + name;
        CallDbAdapter db = new CallDbAdapter(RuntimeEnvironment.getApplication()).open();
        // The insert's row id is copied onto the record so the menu receives the same id the
        // database holds.
        call.rawId = (int) db.createRecord(call);
        db.close();
        ArrayList<CallRecordInfo> calls = new ArrayList<CallRecordInfo>();
        calls.add(call);
        // The .desc file sits next to the audio file as <name>.desc, which the delete and rename
        // checks below look for.
        FileManagerUtils.createRecordToDescFile(RuntimeEnvironment.getApplication(), calls);
        return call;
    }

    private static Intent menuIntent(CallRecordInfo call) {
        ArrayList<CallRecordInfo> calls = new ArrayList<CallRecordInfo>();
        calls.add(call);
        return new Intent(RuntimeEnvironment.getApplication(), MenuDialogActivity.class).putParcelableArrayListExtra("calls", calls);
    }

    private MenuDialogActivity open() {
        return Robolectric.buildActivity(MenuDialogActivity.class, menuIntent(record)).setup().get();
    }

    private static void choose(MenuDialogActivity activity, int item) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The view argument may be null because the click is dispatched by position and id alone.
        list.performItemClick(null, item, item);
    }

    /** Types the text into the dialog that the item opened and presses OK. */
    private static void answer(String text) {
        // The latest dialog is the one the chosen item just opened; a null text leaves its field
        // untouched, which suits the delete confirmation.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.edit_view)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the OK handler posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<CallRecordInfo> rows() {
        return FileManagerUtils.getAllCallRecord(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listenOpensThePlayerOnTheRecording() {
        MenuDialogActivity activity = open();
        choose(activity, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        // The player gets a file URI built from the storage root plus the stored relative path
        // CallRecorder/a.m4a.
        assertEquals(Uri.parse("file://" + base.getAbsolutePath() + "/CallRecorder/a.m4a"), view.getData());
    }

    @Test
    public void newIntentActsOnTheNewRecord() throws IOException {
        CallRecordInfo second = saveRecording("b.m4a", 2000L);
        ActivityController<MenuDialogActivity> controller = Robolectric.buildActivity(MenuDialogActivity.class, menuIntent(record)).setup();
        // newIntent on the live activity must replace the record it acts on, so listen afterwards
        // opens b.m4a, not a.m4a.
        controller.newIntent(menuIntent(second));
        choose(controller.get(), 0);
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getData().getPath().endsWith("/CallRecorder/b.m4a"));
    }

    @Test
    public void deleteRemovesFileDescAndRowButKeepsAFileStillNamed() throws IOException {
        MenuDialogActivity activity = open();
        choose(activity, 1);
        answer(null);
        assertFalse(new File(base, "CallRecorder/a.m4a").exists());
        assertFalse(new File(base, "CallRecorder/a.m4a.desc").exists());
        // All three traces of the recording are gone: the file, its .desc and its row.
        assertEquals(0, rows().size());
        assertTrue(activity.isFinishing());

        // Two rows name the same c.m4a; deleting the one at 3000 must drop its row but keep the
        // file, because the row at 4000 still points to it.
        record = saveRecording("c.m4a", 3000L);
        saveRecording("c.m4a", 4000L);
        activity = open();
        choose(activity, 1);
        answer(null);
        assertTrue("another row still names it", new File(base, "CallRecorder/c.m4a").exists());
        assertEquals(1, rows().size());
        assertEquals(4000L, rows().get(0).startTime);
    }

    @Test
    public void shareSendsTheFileWithTheMailText() {
        MenuDialogActivity activity = open();
        choose(activity, 2);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(base, "CallRecorder/a.m4a")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.mail_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail text carries the start time in the same yyyy.MM.dd HH:mm:ss pattern the list
        // uses, formatted in the default time zone.
        String date = new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new java.util.Date(1000L));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.mail_create_date_format, date)));
    }

    @Test
    public void renameMovesFileRowAndDesc() {
        MenuDialogActivity activity = open();
        choose(activity, 3);
        answer("renamed.m4a");
        assertFalse(new File(base, "CallRecorder/a.m4a").exists());
        assertTrue(new File(base, "CallRecorder/renamed.m4a").exists());
        assertFalse(new File(base, "CallRecorder/a.m4a.desc").exists());
        assertEquals("CallRecorder/renamed.m4a", rows().get(0).filePath);
        // The .desc is renamed along with the audio file, and its content is rewritten to the new
        // path.
        ArrayList<CallRecordInfo> desc = FileManagerUtils.getDataFromDescFile(base + "/CallRecorder/renamed.m4a.desc");
        assertEquals("CallRecorder/renamed.m4a", desc.get(0).filePath);
        // Rename ends by sending the update action, so an open list reloads.
        assertEquals("com.dormeno.callrecorder.UPDATE_CALL_RECORD_ACTION",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void memoGoesToRowAndDesc() {
        MenuDialogActivity activity = open();
        choose(activity, 4);
        answer("call back");
        assertEquals("call back", rows().get(0).memo);
        assertEquals("call back", FileManagerUtils.getDataFromDescFile(base + "/CallRecorder/a.m4a.desc").get(0).memo);
    }

    @Test
    public void emptyOrTakenNameAndEmptyMemoChangeNothing() throws IOException {
        MenuDialogActivity activity = open();
        choose(activity, 3);
        // An empty name is refused with a toast and leaves both the file and the row as they were.
        answer("");
        assertEquals(activity.getString(R.string.not_input_content), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(base, "CallRecorder/a.m4a").exists());
        assertEquals("CallRecorder/a.m4a", rows().get(0).filePath);

        ShadowToast.reset();
        choose(activity, 4);
        answer("");
        assertEquals(activity.getString(R.string.not_input_content), ShadowToast.getTextOfLatestToast());
        // An empty memo is refused too, so the memo stays null rather than becoming empty.
        assertNull(rows().get(0).memo);

        saveRecording("b.m4a", 2000L);
        choose(activity, 3);
        // Renaming onto a name another recording already uses changes nothing; rows() index 1 is
        // a.m4a because the newer b.m4a sorts first.
        answer("b.m4a");
        assertTrue(new File(base, "CallRecorder/a.m4a").exists());
        assertEquals("CallRecorder/a.m4a", rows().get(1).filePath);
    }

    @Test
    public void okButtonClosesTheMenu() {
        MenuDialogActivity activity = open();
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.list).getParent();
        // Child 1 of the list's parent is taken to be the OK button below the list, and clicking
        // it finishes the activity.
        root.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
