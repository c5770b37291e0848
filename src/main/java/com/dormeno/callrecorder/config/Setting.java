/*
 * Persists the app's user settings and flags in one private SharedPreferences store, with one key
 * per setting. Each getter reads its key and returns a hard-coded default when nothing has been
 * stored yet. Each setter writes through a single shared Editor and commits at once, so the value
 * is written when the setter returns. Apart from constructing the object with a Context, no call
 * order is required. Each getter and setter pair uses the same key field and the same value type.
 */
package com.dormeno.callrecorder.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class Setting {

	/**
	 * Reads go straight to this store. A value committed by any setter here, or by another Setting
	 * built on the same store name in the same process, is seen by the next getter call.
	 */
	private SharedPreferences prefs;
	/**
	 * Created once and reused for every write. Each setter commits right after its single put, so
	 * no pending edit carries over from one call to the next.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * These key strings identify values already saved on the device. Renaming one makes its stored
	 * value unreachable, and its getter then falls back to its default. Each key must also keep
	 * one value type, because reading a key with a getter of another type throws
	 * ClassCastException.
	 */
	private String RECORD_ENABLE_KEY = "record_enable_key";
	private String RECORD_FILE_FORMAT_KEY = "file_format";
	private String RECORD_DELAY_TIME_KEY = "delay_time";
	private String RECORD_DIVISION_SIZE_KEY = "division_size";
	private String RECORD_SOURCE_TYPE_KEY = "source_type";
	private String RECORD_DELETE_PERIOD_TYPE_KEY = "delete_period_type";
	private String RECORD_AUTO_DELETE_CHECK_DAY_KEY = "auto_delete_check_day";
	private String RECORD_FIRST_EXECUTE_DAY_KEY = "first_execute_day";
	private String RECORD_PW_KEY = "pw";
	private String RECORD_ADD_PHONENUMBER_TO_FILE_KEY = "addPhonenumberToFile";
	private String RECORD_NOTI_KEY = "noti";
	private String RECORD_AVOID_STOP_SERVICE_BUTTON_KEY =  "avoid_stop_service_button";
	private String RECORD_DISPLAY_MENU_KEY = "display_menu";
	private String RECORD_FILE_EXTENSION_KEY = "file_extension";
	private String RECORD_DROPBOX_KEY =  "dropbox";
	private String RECORD_GOOGLEDRIVE_KEY = "googledrive";
	private String RECORD_UPLOAD_DESC_FILE_KEY = "upload_desc";
	private String RECORD_SELECT_STORAGE_KEY = "select_storage";
	/**
	 * The key text differs from the field name and must stay exactly as written to keep reading
	 * folder names saved earlier.
	 */
	private String RECORD_SAVE_FILE_KEY = "save_foler";
	private String RECORD_EMAIL_ADDRESS_KEY = "email_address";
	private String RECORD_SCREEN_LOCK_TYPE_KEY = "screen_lock_type";
	private String RECORD_CHECK_STAR_KEY = "check_star";
	private String RECORD_SYNCED_KEY = "synced";
	private String RECORD_SHOWED_CLUBNOW_KEY = "showed_clubnow";
	private String RECORD_SHOWED_CLUBNOW_COUNT_KEY = "showed_clubnow_count";
	private String RECORD_SHOWED_NEW_FUNCTION_NOTI_VERSION = "showed_new_function_noti_version";
	private String RECORD_CREATED_FILE_DESC_KEY = "create_file_desc";
	private String RECORD_UPDATE_LAST_CHECK_KEY = "update_last_check";
	private String RECORD_LOCK_IMAGE_ENABLE_KEY = "lock_image_enable";
	private String RECORD_USE_LAUNCH_BY_DEFAULT_KEY = "use_launch_by_default";
	private String RECORD_ADJUST_AUTO_SOURCE_TYPE_KEY = "adjust_auto_source_type";
	
	
	/**
	 * The name "setting.pref" is the identity of the store, so every instance built with it shares
	 * the same values. MODE_PRIVATE keeps the store to this app.
	 */
	public Setting (Context context) {
		prefs = context.getSharedPreferences("setting.pref", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * Recording defaults to on: this returns true until setRecordEnable(false) has been committed.
	 */
	public boolean isRecordEnable () {
		return prefs.getBoolean(RECORD_ENABLE_KEY, true);
	}
	
	public void setRecordEnable (boolean data) {
		editor.putBoolean(RECORD_ENABLE_KEY, data);
		// commit() writes synchronously on the calling thread and returns whether the write
		// succeeded. The setters do not check that result and return nothing either way, so avoid
		// calling them in tight loops on the main thread.
		editor.commit();
	}
	
	public int getFileFormat () {
		// An unset format reads as 2, unlike most int settings here, which default to 0.
		return prefs.getInt(RECORD_FILE_FORMAT_KEY, 2);
	}
	
	public void setFileFormat (int data) {
		editor.putInt(RECORD_FILE_FORMAT_KEY, data);
		editor.commit();
	}
	
	public int getDelayTime () {
		// An unset delay reads as 3.
		return prefs.getInt(RECORD_DELAY_TIME_KEY, 3);
	}
	
	public void setDelayTime (int data) {
		editor.putInt(RECORD_DELAY_TIME_KEY, data);
		editor.commit();
	}
	
	public int getDivisionSize () {
		return prefs.getInt(RECORD_DIVISION_SIZE_KEY, 0);
	}
	
	public void setDivisionSize (int data) {
		editor.putInt(RECORD_DIVISION_SIZE_KEY, data);
		editor.commit();
	}
	
	public int getSourceType () {
		// Only the default depends on the platform, and only when nothing is stored. A device
		// above Lollipop MR1 (API 23 and later) gets 100, while API 22 or lower gets 2. Once
		// setSourceType has run, the stored value is returned on every version.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			return prefs.getInt(RECORD_SOURCE_TYPE_KEY, 100); //Default 100
		} else {
			return prefs.getInt(RECORD_SOURCE_TYPE_KEY, 2); //Default 2
		}
	}
	
	public void setSourceType (int data) {
		editor.putInt(RECORD_SOURCE_TYPE_KEY, data);
		editor.commit();
	}
	
	public int getDeletePeriodType () {
		return prefs.getInt(RECORD_DELETE_PERIOD_TYPE_KEY, 0);
	}
	
	public void setDeletePeriodType (int data) {
		editor.putInt(RECORD_DELETE_PERIOD_TYPE_KEY, data);
		editor.commit();
	}
	
	public int getAutoDeleteCheckDay () {
		return prefs.getInt(RECORD_AUTO_DELETE_CHECK_DAY_KEY, 0);
	}
	
	public void setAutoDeleteCheckDay (int data) {
		editor.putInt(RECORD_AUTO_DELETE_CHECK_DAY_KEY, data);
		editor.commit();
	}
	
	public int getScreenLockType () {
		return prefs.getInt(RECORD_SCREEN_LOCK_TYPE_KEY, 0);
	}
	
	public void setScreenLockType (int data) {
		editor.putInt(RECORD_SCREEN_LOCK_TYPE_KEY, data);
		editor.commit();
	}
	
	public String getPassword () {
		return prefs.getString(RECORD_PW_KEY, "");
	}
	
	public void setPassword (String data) {
		editor.putString(RECORD_PW_KEY, data);
		editor.commit();
	}
	
	public boolean getAddPhonenumberToFile () {
		return prefs.getBoolean(RECORD_ADD_PHONENUMBER_TO_FILE_KEY, false);
	}
	
	public void setAddPhonenumberToFile (boolean data) {
		editor.putBoolean(RECORD_ADD_PHONENUMBER_TO_FILE_KEY, data);
		editor.commit();
	}
	
	
	/**
	 * Along with record enable, avoid-stop-service-button and upload-desc, this is one of the few
	 * booleans that default to true.
	 */
	public boolean getShowNoti () {
		return prefs.getBoolean(RECORD_NOTI_KEY, true);
	}
	
	public void setShowNoti (boolean data) {
		editor.putBoolean(RECORD_NOTI_KEY, data);
		editor.commit();
	}
	
	public boolean getAvoidStopServiceButton () {
		// Defaults to true, so the option is active until it is explicitly committed as false.
		return prefs.getBoolean(RECORD_AVOID_STOP_SERVICE_BUTTON_KEY, true);
	}
	
	public void setAvoidStopServiceButton (boolean data) {
		editor.putBoolean(RECORD_AVOID_STOP_SERVICE_BUTTON_KEY, data);
		editor.commit();
	}
	
	public boolean getDisplayMenu () {
		return prefs.getBoolean(RECORD_DISPLAY_MENU_KEY, false);
	}
	
	public void setDisplayMenu (boolean data) {
		editor.putBoolean(RECORD_DISPLAY_MENU_KEY, data);
		editor.commit();
	}
	
	public boolean getUseLaunchByDefault () {
		return prefs.getBoolean(RECORD_USE_LAUNCH_BY_DEFAULT_KEY, false);
	}
	
	public void setUseLaunchByDefault (boolean data) {
		editor.putBoolean(RECORD_USE_LAUNCH_BY_DEFAULT_KEY, data);
		editor.commit();
	}
	
	public boolean getDeleteFileExtension () {
		// Only the stored flag is kept here. The getter and setter names carry "Delete", but the
		// key text does not.
		return prefs.getBoolean(RECORD_FILE_EXTENSION_KEY, false);
	}
	
	public void setDeleteFileExtension (boolean data) {
		editor.putBoolean(RECORD_FILE_EXTENSION_KEY, data);
		editor.commit();
	}
	
	public boolean getDropbox () {
		return prefs.getBoolean(RECORD_DROPBOX_KEY, false);
	}
	
	public void setDropbox (boolean data) {
		editor.putBoolean(RECORD_DROPBOX_KEY, data);
		editor.commit();
	}
	
	public boolean getGoogleDrive () {
		return prefs.getBoolean(RECORD_GOOGLEDRIVE_KEY, false);
	}
	
	public void setGoogleDrive (boolean data) {
		editor.putBoolean(RECORD_GOOGLEDRIVE_KEY, data);
		editor.commit();
	}
	
	public boolean getUploadDescFile () {
		// Defaults to true when unset.
		return prefs.getBoolean(RECORD_UPLOAD_DESC_FILE_KEY, true);
	}
	
	public void setUploadDescFile (boolean data) {
		editor.putBoolean(RECORD_UPLOAD_DESC_FILE_KEY, data);
		editor.commit();
	}
	
	public int getSelectStorage () {
		return prefs.getInt(RECORD_SELECT_STORAGE_KEY, 0);
	}
	
	public void setSelectStorage (int data) {
		editor.putInt(RECORD_SELECT_STORAGE_KEY, data);
		editor.commit();
	}
	
	public String getSaveFolder () {
		// When no folder has been stored, this returns the name "CallRecorder".
		return prefs.getString(RECORD_SAVE_FILE_KEY, "CallRecorder"); 
	}
	
	public void setSaveFolder (String data) {
		editor.putString(RECORD_SAVE_FILE_KEY, data);
		editor.commit();
	}
	
	public String getEmailAddress () {
		// Returns the empty string until an address is stored.
		return prefs.getString(RECORD_EMAIL_ADDRESS_KEY, "");
	}
	
	public void setEmailAddress (String data) {
		editor.putString(RECORD_EMAIL_ADDRESS_KEY, data);
		editor.commit();
	}
	
	/**
	 * Returns 0 until a value is set. The value is stored as an int, so whatever the caller saves
	 * must fit in that range.
	 */
	public int getFirstExecuteDay () {
		return prefs.getInt(RECORD_FIRST_EXECUTE_DAY_KEY, 0);
	}
	
	public void setFirstExecuteDay (int data) {
		editor.putInt(RECORD_FIRST_EXECUTE_DAY_KEY, data);
		editor.commit();
	}
	
	public boolean getCheckStar () {
		return prefs.getBoolean(RECORD_CHECK_STAR_KEY, false);
	}
	
	public void setCheckStar (boolean data) {
		editor.putBoolean(RECORD_CHECK_STAR_KEY, data);
		editor.commit();
	}
	
	public boolean getSynced () {
		return prefs.getBoolean(RECORD_SYNCED_KEY, false);
	}
	
	
	public void setSynced (boolean data) {
		editor.putBoolean(RECORD_SYNCED_KEY, data);
		editor.commit();
	}
	
	public boolean getShowedClubNow () {
		return prefs.getBoolean(RECORD_SHOWED_CLUBNOW_KEY, false);
	}
	
	
	public void setShowedClubNow (boolean data) {
		editor.putBoolean(RECORD_SHOWED_CLUBNOW_KEY, data);
		editor.commit();
	}
	
	/**
	 * Nothing here increments the count. To raise it, read the value with this getter and write
	 * the new total back with setShowedClubNowCount.
	 */
	public int getShowedClubNowCount () {
		return prefs.getInt(RECORD_SHOWED_CLUBNOW_COUNT_KEY, 0);
	}
	
	public void setShowedClubNowCount (int data) {
		editor.putInt(RECORD_SHOWED_CLUBNOW_COUNT_KEY, data);
		editor.commit();
	}
	
	public int getShowedNewFunctionNotiVersion () {
		// Returns 0 until a value is stored, so any positive value saved later compares as newer
		// than the unset state.
		return prefs.getInt(RECORD_SHOWED_NEW_FUNCTION_NOTI_VERSION, 0);
	}
	
	public void setShowedNewFunctionNotiVersion (int data) {
		editor.putInt(RECORD_SHOWED_NEW_FUNCTION_NOTI_VERSION, data);
		editor.commit();
	}
	
	public boolean getCreatedFileDesc () {
		return prefs.getBoolean(RECORD_CREATED_FILE_DESC_KEY, false);
	}
	
	public void setCreatedFileDesc (boolean data) {
		editor.putBoolean(RECORD_CREATED_FILE_DESC_KEY, data);
		editor.commit();
	}
	
	public int getUpdateLastCheck () {
		// Returns 0 until a value is stored.
		return prefs.getInt(RECORD_UPDATE_LAST_CHECK_KEY, 0);
	}
	
	public void setUpdateLastCheck (int data) {
		editor.putInt(RECORD_UPDATE_LAST_CHECK_KEY, data);
		editor.commit();
	}
	
	public boolean getLockImageEnable () {
		// Defaults to false.
		return prefs.getBoolean(RECORD_LOCK_IMAGE_ENABLE_KEY, false);
	}
	
	public void setLockImageEnable (boolean data) {
		editor.putBoolean(RECORD_LOCK_IMAGE_ENABLE_KEY, data);
		editor.commit();
	}
	
	public boolean getAdjustAutoSourceType () {
		// Defaults to false, and like every setter here, setAdjustAutoSourceType commits right
		// away.
		return prefs.getBoolean(RECORD_ADJUST_AUTO_SOURCE_TYPE_KEY, false);
	}
	
	public void setAdjustAutoSourceType (boolean data) {
		editor.putBoolean(RECORD_ADJUST_AUTO_SOURCE_TYPE_KEY, data);
		editor.commit();
	}
	
}
