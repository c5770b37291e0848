/*
 * Keeps recording files on storage, their ".desc" JSON sidecar files and the CallDbAdapter
 * database in step. The base directory is external storage, replaced by the micro SD directory
 * when the storage setting is 1 and that directory is found; getAllFile, createRecordToDescFile
 * and syncFile each repeat this choice. createRecordToDescFile writes a list of CallRecordInfo as
 * {"data":[...]}, getDataFromDescFile reads it back, and updateDescFile combines the two. syncFile
 * reads all database rows and folder files, then creates or updates rows for each recording from
 * its sidecar or, without one, from the file itself.
 */
package com.dormeno.callrecorder.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.db.CallDbAdapter;
import com.dormeno.callrecorder.info.CallRecordInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerUtils {
    public static ArrayList<String> getAllFile(Context context, String saveFolder) {
        ArrayList<String> fileList = new ArrayList<String>();
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        Setting setting = new Setting(context);

        // storage 1 = external micro SD card
        if (setting.getSelectStorage() == 1) {
            String extDir = SdcardUtil.getMicroSDCardDirectory();
            if (extDir != null && extDir.length() > 0)  baseDir = extDir;
        }

        String directory = baseDir + "/" + saveFolder;
        File dir = new File(directory);
        // listFiles gives null for a missing folder or one that is not a directory, and then an
        // empty list is returned. Bare file names are collected, not paths, and ".desc" sidecars
        // are included.
        if (dir.listFiles()!= null && dir.listFiles().length > 0) {
            File[] files = dir.listFiles();
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.equals(".nomedia"))
                    continue;
                fileList.add(fileName);
            }
        }
        return fileList;
    }

    /**
     * Reads every database row into CallRecordInfo by column index 0 to 7, in the order
     * fetchAllRecord returns them. Any exception ends the read and keeps the rows already added;
     * the adapter is closed either way.
     */
    public static ArrayList<CallRecordInfo> getAllCallRecord(Context context) {
        ArrayList<CallRecordInfo> callList = new ArrayList<CallRecordInfo>();
        CallDbAdapter db = new CallDbAdapter(context);
        db.open();

        try {
            Cursor cursor = db.fetchAllRecord();
            if (cursor.getCount() > 0) {
                do {
                    if(cursor == null)
                        break;
                    CallRecordInfo item = new CallRecordInfo();
                    item.rawId = cursor.getInt(0);
                    item.phoneNumber = cursor.getString(1); //CallerNumber
                    item.startTime = cursor.getLong(2); // StartTime
                    item.endTime = cursor.getLong(3); // EndTime
                    item.callType = cursor.getInt(4); // Type
                    item.filePath = cursor.getString(5); // FilePath
                    item.memo = cursor.getString(6); // Memo
                    item.starChecked = cursor.getInt(7); // Favorite
                    callList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        return callList;
    }

    /**
     * A null or empty list writes nothing. All entries go into one file named after the first
     * entry's filePath, and rawId is not saved.
     */
    public static void createRecordToDescFile(Context context, ArrayList<CallRecordInfo> callInfo) {
        if (callInfo != null && callInfo.size() > 0) {
            try {
                JSONArray data = new JSONArray();
                for (int i=0; i< callInfo.size(); i++) {
                    CallRecordInfo item = callInfo.get(i);
                    JSONObject info = new JSONObject();
                    info.put("phonenumber", item.phoneNumber);
                    info.put("contactName", item.contactName);
                    info.put("phoneType", item.phoneType);
                    info.put("startTime", item.startTime);
                    info.put("endTime", item.endTime);
                    info.put("callType", item.callType);
                    info.put("filePath", item.filePath);
                    info.put("memo", item.memo);
                    info.put("deleteChecked", item.deleteChecked);
                    info.put("starChecked", item.starChecked);
                    data.put(info);
                }
                JSONObject record = new JSONObject();
                record.put("data", data);

                String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                Setting setting = new Setting(context);
                if (setting.getSelectStorage() == 1) {
                    String extDir = SdcardUtil.getMicroSDCardDirectory();
                    if (extDir != null && extDir.length() > 0)  baseDir = extDir;
                }
                // Example: a first entry with filePath "Rec/a.amr" gives "<base>/Rec/a.amr.desc".
                // That filePath is relative, and syncFile builds it in the same form.
                String filePath = baseDir + "/" + callInfo.get(0).filePath + ".desc";
                File file = new File(filePath);
                // toString(4) indents the JSON by four spaces per level.
                new Utils().writeFile(file, record.toString(4).getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a file made by createRecordToDescFile. A missing key leaves that field at its
     * CallRecordInfo default, and rawId is never set. If readFile returns null the list is empty;
     * if parsing fails partway, the entries read before the failure are returned.
     */
    public static ArrayList<CallRecordInfo> getDataFromDescFile(String descPath) {
        ArrayList<CallRecordInfo> callList = new ArrayList<CallRecordInfo>();
        File file = new File(descPath);
        String content = new Utils().readFile(file);
        if (content != null) {
            try {
                JSONObject file_json = new JSONObject(content);
                JSONArray data = file_json.getJSONArray("data");
                for (int i=0; i<data.length(); i++) {
                    CallRecordInfo info = new CallRecordInfo();
                    JSONObject item = data.getJSONObject(i);
                    if (item.has("phonenumber")) {
                        info.phoneNumber = item.getString("phonenumber");
                    }
                    if (item.has("contactName")) {
                        info.contactName = item.getString("contactName");
                    }
                    if (item.has("phoneType")) {
                        info.phoneType = item.getString("phoneType");
                    }
                    if (item.has("startTime")) {
                        info.startTime = item.getLong("startTime");
                    }
                    if (item.has("endTime")) {
                        info.endTime = item.getLong("endTime");
                    }
                    if (item.has("callType")) {
                        info.callType = item.getInt("callType");
                    }
                    if (item.has("filePath")) {
                        info.filePath = item.getString("filePath");
                    }
                    if (item.has("memo")) {
                        info.memo = item.getString("memo");
                    }
                    if (item.has("deleteChecked")) {
                        info.deleteChecked = item.getInt("deleteChecked");
                    }
                    if (item.has("starChecked")) {
                        info.starChecked = item.getInt("starChecked");
                    }
                    callList.add(info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return callList;
    }

    /**
     * Entries are matched only by startTime, so every entry with an equal startTime is
     * overwritten, and with no match the file is rewritten unchanged. The target path comes from
     * the first entry's filePath, after any replacement. If the sidecar is missing or unreadable
     * the list is empty and nothing is written.
     */
    public static void updateDescFile(Context context, CallRecordInfo callInfo, String descPath) {
        ArrayList<CallRecordInfo> callList = FileManagerUtils.getDataFromDescFile(descPath);
        for (int i=0; i< callList.size(); i++) {
            CallRecordInfo item = callList.get(i);
            if (item.startTime == callInfo.startTime) {
                item.phoneNumber = callInfo.phoneNumber;
                item.contactName = callInfo.contactName;
                item.phoneType = callInfo.phoneType;
                item.endTime = callInfo.endTime;
                item.callType = callInfo.callType;
                item.filePath = callInfo.filePath;
                item.memo = callInfo.memo;
                item.deleteChecked = callInfo.deleteChecked;
                item.starChecked = callInfo.starChecked;
            }
        }
        FileManagerUtils.createRecordToDescFile(context, callList);
    }

    /**
     * Progress text is posted through runOnUiThread, so this can run on a worker thread while the
     * dialog is shown.
     */
    public static void syncFile(Activity activity,final Setting setting, final String title, final ProgressDialog pdialog) {
        // 1. Cursor 정보 가져오기
        ArrayList<CallRecordInfo> callInfo = FileManagerUtils.getAllCallRecord(activity);
        // 2. File 목록 가져오기
        ArrayList<String> files = FileManagerUtils.getAllFile(activity, setting.getSaveFolder());
        // 3. File 별로 Cursor 정보와 비교해서 없는 File에 대해서 Cursor 정보 생성
        int rowId = 0, rowFound = 0;
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (setting.getSelectStorage() == 1) {
            String extDir = SdcardUtil.getMicroSDCardDirectory();
            if (extDir != null && extDir.length() > 0)  baseDir = extDir;
        }

        for(int i=0; i<files.size(); i++) {
            final String fileName = files.get(i);
            // Reset for each file; rowId is only used when rowFound is 1, and then holds the first
            // matching row in callInfo order.
            rowFound = 0;

            if (pdialog != null && pdialog.isShowing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title is joined directly to the file name, with no separator added.
                        pdialog.setMessage(title + fileName);
                    }
                });
            }

            for (int j=0; j<callInfo.size(); j++) {
                CallRecordInfo info = callInfo.get(j);
                // The name must follow the stored path's last "/", so a name contained in a
                // longer stored path does not count as found.
                if (info.hasFileName(fileName)) {
                    rowFound = 1;
                    rowId = info.rawId;
                    break;
                }
            }

            // Sidecar files still get the dialog update and the match search, but no row of their
            // own. They are read through their recording's path plus ".desc".
            if (fileName.endsWith(".desc")) {
                continue;
            }

            final CallRecordInfo newInfo = new CallRecordInfo();
            String filePath = baseDir + "/" + setting.getSaveFolder() + "/" + fileName;
            // A fresh adapter is opened and closed for each recording file.
            CallDbAdapter db = new CallDbAdapter(activity);
            db.open();
            File file = new File(filePath);

            ArrayList<CallRecordInfo> list = FileManagerUtils.getDataFromDescFile(filePath + ".desc");

            // getDataFromDescFile never returns null; a missing sidecar gives an empty list and
            // takes the else branch.
            if (list != null && list.size() > 0) {
                try {
                    for (int m=0; m<list.size(); m++) {
                        newInfo.phoneNumber = list.get(m).phoneNumber;
                        newInfo.contactName = list.get(m).contactName;
                        newInfo.phoneType = list.get(m).phoneType;
                        newInfo.startTime = list.get(m).startTime;
                        newInfo.endTime = list.get(m).endTime;
                        newInfo.callType = list.get(m).callType;
                        newInfo.filePath = list.get(m).filePath; // FilePath
                        newInfo.memo = list.get(m).memo;
                        newInfo.deleteChecked = list.get(m).deleteChecked;
                        newInfo.starChecked = list.get(m).starChecked;

                        // One row is written per .desc entry. On the update path each entry
                        // goes to the file's row with its startTime, or else the matched row.
                        if (rowFound == 0) {
                            // With no matching row, each sidecar entry creates its own row, so a
                            // sidecar with two entries adds two rows.
                            db.createRecord(newInfo);
                        } else {
                            // Example: a file matched by row 3 (startTime 100) and row 7
                            // (startTime 200). A sidecar entry with startTime 200 updates row 7,
                            // while one with startTime 300 falls back to row 3.
                            newInfo.rawId = rowId;
                            for (CallRecordInfo row : callInfo) {
                                if (row.hasFileName(fileName) && row.startTime == newInfo.startTime)
                                    newInfo.rawId = row.rawId;
                            }
                            db.updateRecord(newInfo);
                        }
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            } else {
                // Without a sidecar, the file's last-modified time serves as both start and end,
                // giving zero duration. The number stays at its default and the type is
                // UNKNOWN_TYPE.
                newInfo.startTime = file.lastModified();
                newInfo.endTime = newInfo.startTime;
                // Saved relative to the base directory, in the same form createRecordToDescFile
                // uses to build the sidecar path.
                newInfo.filePath = setting.getSaveFolder() + "/" + fileName;
                newInfo.callType = CallRecordInfo.UNKNOWN_TYPE;

                if (rowFound == 0) {
                    db.createRecord(newInfo);
                } else {
                    newInfo.rawId = rowId;
                    db.updateRecord(newInfo);
                }
            }
            db.close();
        }
    }
}
