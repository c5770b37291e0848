/*
 * Keeps the call-record database, the recording files in the configured save folder on external
 * storage, and the JSON .desc sidecar files in step. getAllFile and getAllCallRecord take
 * snapshots of the folder and of the table. syncFile walks the folder and, for each recording,
 * inserts or updates a database row, filling it from the recording's .desc file or from the file's
 * modification time. createRecordToDescFile and getDataFromDescFile write and read the sidecar
 * format, and updateDescFile combines them to edit one entry in place. Errors are printed and
 * swallowed, so callers get partial or empty results rather than exceptions.
 */
package com.dormeno.callrecorder;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.db.CallDbAdapter;
import com.dormeno.callrecorder.info.CallRecordInfo;
import com.dormeno.callrecorder.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerUtils {
    
	/**
	 * Returns bare names, not paths, of every entry directly inside the save folder, including
	 * .desc sidecars and any subfolders. listFiles yields null when the folder is missing or
	 * unreadable, so that case gives an empty list.
	 */
	public static ArrayList<String> getAllFile(String savedFolder)
	{
		ArrayList<String> callList = new ArrayList<String>();
	    String filePath = Environment.getExternalStorageDirectory().getPath()+ "/" + savedFolder;
	    File path = new File(filePath);
	    if (path.listFiles() != null && path.listFiles().length > 0) {
		    for (File file : path.listFiles()) {
		        String name = file.getName();
		        callList.add(name);
		    }
	    }
	    
	    return callList;
	}

	/**
	 * Loads every row through a fresh adapter, reading columns by position: 0 rawId, 1 number, 2
	 * start, 3 end, 4 type, 5 path, 6 memo, 7 star flag. contactName, phoneType and deleteChecked
	 * are not read from the table. On any exception, the rows read so far are returned.
	 */
	public static ArrayList<CallRecordInfo> getAllCallRecord(Context context)
	{
		ArrayList<CallRecordInfo> callList = new ArrayList<CallRecordInfo>();
		
		CallDbAdapter callDbAdapter = new CallDbAdapter(context);
		callDbAdapter.open();

		try{
			Cursor cursor = callDbAdapter.fetchAllRecord();
		    int count = cursor.getCount();
		    if (count > 0)
		    {
		        // The do-while reads the current row before the first moveToNext, so it relies on
		        // fetchAllRecord handing back a cursor already on its first row.
		        do
		        {
		        	if (cursor == null)
		        		break;
		        	CallRecordInfo info = new CallRecordInfo();
		        	info.rawId = cursor.getInt(0);
		        	info.phoneNumber = cursor.getString(1);
		        	info.startTime = cursor.getLong(2);
		        	info.endTime = cursor.getLong(3);
		        	info.callType = cursor.getInt(4);
		        	info.filePath = cursor.getString(5);
		        	info.memo = cursor.getString(6);
		        	info.starChecked = cursor.getInt(7);
		        	
		        	callList.add(info);

	            } while (cursor.moveToNext());
		    }
		    
		    cursor.close();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        // Reached both after success and after a caught exception, so the adapter is closed either
        // way.
        callDbAdapter.close();
		
		return callList;
		
	}
	
    /**
     * Serializes the whole list under a "data" key into one sidecar whose path comes from the
     * first entry only. For example, filePath "Rec/a.amr" gives "<external
     * storage>/Rec/a.amr.desc"; the other entries' paths are stored but not used for naming. rawId
     * is not written, and a null or empty list writes nothing.
     */
    public static void createRecordToDescFile(ArrayList<CallRecordInfo> calls) {
    	if (calls != null && calls.size() > 0)
    	{
	    	try {
				JSONArray jArray = new JSONArray();
				for (int i = 0; i < calls.size(); i++) {
					CallRecordInfo info = calls.get(i);
					JSONObject jItem = new JSONObject();
					jItem.put("phonenumber", info.phoneNumber);
					jItem.put("contactName", info.contactName);
					jItem.put("phoneType", info.phoneType);
					jItem.put("startTime", info.startTime);
					jItem.put("endTime", info.endTime);
					jItem.put("callType", info.callType);
					jItem.put("filePath", info.filePath);
					jItem.put("memo", info.memo);
					jItem.put("deleteChecked", info.deleteChecked);
					jItem.put("starChecked", info.starChecked);
					jArray.put(jItem);
				}
				JSONObject jData = new JSONObject();
				jData.put("data", jArray);
				String filepath = Environment.getExternalStorageDirectory().getPath()+ "/" + calls.get(0).filePath + ".desc";
				File f = new File(filepath);
				Utils utils = new Utils();
				// toString(4) pretty-prints with four-space indentation; getBytes encodes with the
				// platform default charset.
				utils.writeFile(f, jData.toString(4).getBytes());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Parses a sidecar in the format written by createRecordToDescFile. Each key is optional, so
     * an absent key leaves that field at CallRecordInfo's default. If the file can't be read, the
     * list is empty; if parsing fails midway, the entries already parsed are kept and returned.
     */
    public static ArrayList<CallRecordInfo> getDataFromDescFile(String filePath)
    {
    	ArrayList<CallRecordInfo> newInfoList = new ArrayList<CallRecordInfo>();
    	
        File newDescFile = new File(filePath);
        Utils utils = new Utils();
        String dataStr = utils.readFile(newDescFile);
        try {
            if (dataStr != null) {
                JSONArray dataArray = new JSONObject(dataStr)
                        .getJSONArray("data");
                for (int k = 0; k < dataArray.length(); k++) {
                    CallRecordInfo newInfo = new CallRecordInfo();
                    JSONObject item = dataArray.getJSONObject(k);
                    if (item.has("phonenumber")) {
                        newInfo.phoneNumber = item.getString("phonenumber");
                    }
                    if (item.has("contactName")) {
                        newInfo.contactName = item
                                .getString("contactName");
                    }
                    if (item.has("phoneType")) {
                        newInfo.phoneType = item.getString("phoneType");
                    }
                    if (item.has("startTime")) {
                        newInfo.startTime = item.getLong("startTime");
                    }
                    if (item.has("endTime")) {
                        newInfo.endTime = item.getLong("endTime");
                    }
                    if (item.has("callType")) {
                        newInfo.callType = item.getInt("callType");
                    }
                    if (item.has("filePath")) {
                        newInfo.filePath = item.getString("filePath");
                    }
                    if (item.has("memo")) {
                        newInfo.memo = item.getString("memo");
                    }
                    if (item.has("deleteChecked")) {
                        newInfo.deleteChecked = item.getInt("deleteChecked");
                    }
                    if (item.has("starChecked")) {
                        newInfo.starChecked = item.getInt("starChecked");
                    }
                    
                    newInfoList.add(newInfo);
                }
                return newInfoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
        return newInfoList;
    }

    /**
     * Overwrites every entry whose startTime equals info.startTime with info's other fields, then
     * rewrites the whole list. The write goes to the path built from the first entry's filePath,
     * not to the filePath argument, and an empty or unreadable sidecar leads to no write at all.
     */
    public static void updateDescFile(CallRecordInfo info, String filePath)
    {
    	ArrayList<CallRecordInfo> newInfoList = getDataFromDescFile(filePath);
    	
    	
    	for(int i=0;i<newInfoList.size();i++)
    	{
    		CallRecordInfo itemInfo = newInfoList.get(i);
    		if (itemInfo.startTime == info.startTime)
    		{
    			itemInfo.phoneNumber = info.phoneNumber;
    			itemInfo.contactName = info.contactName;
    			itemInfo.phoneType = info.phoneType;
    			itemInfo.endTime = info.endTime;
    			itemInfo.callType = info.callType;
    			itemInfo.filePath = info.filePath;
    			itemInfo.memo = info.memo;
    			itemInfo.deleteChecked = info.deleteChecked;
    			itemInfo.starChecked = info.starChecked;
    		}
    	}
    	
    	createRecordToDescFile(newInfoList);

    }
    
    /**
     * The database snapshot is taken once, so rows inserted during this pass are not seen by later
     * matches. For each non-.desc file a new adapter is opened and closed. Global.Free chooses
     * between inserting new files from their modification time only and a full insert or update
     * driven by the .desc file.
     */
    public static void syncFile(Context context, Setting setting)
    {
    	int rawId = 0;
    	ArrayList<CallRecordInfo> callDBList = FileManagerUtils.getAllCallRecord(context);
    	ArrayList<String> callFileList = FileManagerUtils.getAllFile(setting.getSaveFolder());
        for (int i=0;i<callFileList.size();i++)
        {
        	String fileName = callFileList.get(i);
        	boolean exist = false;
        	
        	for (int k=0;k<callDBList.size();k++)
        	{
        		CallRecordInfo info = callDBList.get(k);
        		
        		// The match is by the name after the stored path's last "/", so "a.amr" does not
        		// match a stored path ending in "ba.amr".
        		if (info.hasFileName(fileName))
        		{
        			exist = true;
        			// Only read when exist is true; otherwise it may still hold an earlier file's
        			// id.
        			rawId = info.rawId;
        			break;
        		}
        	}
        	
        	// Sidecars take part in the search above but are never synced themselves; their
        	// contents are read through their recording below.
        	if (!fileName.endsWith(".desc"))
        	{
	        	CallRecordInfo newInfo = new CallRecordInfo();
		        String filePath = Environment.getExternalStorageDirectory().getPath()+ "/" + setting.getSaveFolder() + "/" + fileName;
		        CallDbAdapter  callDbAdapter = new CallDbAdapter(context);
		        callDbAdapter.open();
		        File newFile = new File(filePath);
		        
		        if (Global.Free)
		        {
		        	// In this mode files already known are left untouched, and new ones get a
		        	// zero-length row timed from the file's modification time.
		        	if (exist == false)
		        	{
				        newInfo.startTime = newFile.lastModified();
				        newInfo.endTime = newInfo.startTime;
				        newInfo.filePath = setting.getSaveFolder() + "/" + fileName;
				        newInfo.callType = CallRecordInfo.UNKNOWN_TYPE;
				        callDbAdapter.createRecord(newInfo);
		        	}
		        }
		        else
		        {
			        // The sidecar is the recording's full path with ".desc" appended, which
			        // matches createRecordToDescFile's naming when the stored filePath is
			        // folder-relative, as it is set below.
			        ArrayList<CallRecordInfo> infoList = FileManagerUtils.getDataFromDescFile(filePath + ".desc");
			        if (infoList != null && infoList.size() > 0)
			        {
			        	try
			        	{
					        // The same newInfo object is filled and written for every desc item;
					        // with an existing match, each item updates the file's row with its
					        // startTime, or else the matched row.
					        for (int k = 0; k < infoList.size(); k++)
					        {
					        	
					        	newInfo.phoneNumber = infoList.get(k).phoneNumber;
			                	newInfo.contactName = infoList.get(k).contactName;
			                	newInfo.phoneType = infoList.get(k).phoneType;
						        newInfo.startTime = infoList.get(k).startTime;
						        newInfo.endTime = infoList.get(k).endTime;
						        newInfo.callType = infoList.get(k).callType;
						        newInfo.filePath = infoList.get(k).filePath;       
						        newInfo.memo = infoList.get(k).memo;
						        newInfo.deleteChecked = infoList.get(k).deleteChecked;
						        newInfo.starChecked = infoList.get(k).starChecked;
				            	
						        if (exist == false)
						        {
						        	callDbAdapter.createRecord(newInfo);
						        }
						        else
						        {
						            newInfo.rawId = rawId;
						            for (CallRecordInfo row : callDBList)
						            {
						            	// Prefers the row for this file whose start time equals
						            	// the desc item's; if several match, the last one in the
						            	// snapshot wins.
						            	if (row.hasFileName(fileName) && row.startTime == newInfo.startTime)
						            		newInfo.rawId = row.rawId;
						            }
								   callDbAdapter.updateRecord(newInfo);
						        }
					        }
			        	}
			        	catch(Exception ex)
			        	{
			        		ex.printStackTrace();
			        	}
			        }
			        else
			        {

				        // With no usable sidecar, the row is rebuilt from the file alone: the
				        // update gets only path, times and UNKNOWN_TYPE, with every other field at
				        // the new object's defaults.
				        newInfo.startTime = newFile.lastModified();
				        newInfo.endTime = newInfo.startTime;
				        newInfo.filePath = setting.getSaveFolder() + "/" + fileName;
				        newInfo.callType = CallRecordInfo.UNKNOWN_TYPE;
				        if (exist == false)
				        {
				        	callDbAdapter.createRecord(newInfo);
				        }
				        else
				        {
				            newInfo.rawId = rawId;
						    callDbAdapter.updateRecord(newInfo);
				        }
			        }
		        }
		        
		        callDbAdapter.close();
        	}
        }
    }
}
