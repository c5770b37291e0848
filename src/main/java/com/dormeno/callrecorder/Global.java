/*
 * Static process-wide switches and constants read by other classes; Debug gates the extra logging
 * in the record menu's delete path.
 */
package com.dormeno.callrecorder;

public class Global {
	public static boolean     Debug = false;
	public static boolean     Free = true;
	
	public static String LOG_TAG = "CallRecorder";
	
	public static final int   NEW_FUNCTION_NOTI_VERSION = 1;
	
	public static final String appKey = "YOUR_APP_KEY";
    public static final String appSecret = "YOUR_APP_SECRET";
}
