/*
 * Sets up the shared Volley request manager when the app process starts. Then, on Samsung devices
 * newer than Android 5.1, if the adjust flag is still false, it sets the recording source type to
 * 100 and sets the flag so later launches leave it alone.
 */
package com.dormeno.callrecorder;

import android.app.Application;
import android.os.Build;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.volley.VolleyManager;

public class CallRecorderApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
        
        VolleyManager.getInstance().init(this);
        
        Setting setting = new Setting(this);
		boolean adjustValue = setting.getAdjustAutoSourceType();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.MANUFACTURER.equalsIgnoreCase("samsung") && adjustValue == false) {
			setting.setAdjustAutoSourceType(true);
			setting.setSourceType(100);
		}
    }
}
