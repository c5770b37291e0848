/*
 * A lock screen that opens MainActivity only once the typed digits match the stored password. The
 * stored value is Base64-decoded, passed to SecretPassword.decryptPassword, and compared after
 * every digit press, so a correct code unlocks without pressing OK. The background is a saved lock
 * image from app storage when that is enabled, otherwise the current wallpaper, darkened either
 * way with a gray multiply filter. A forgotten password can be mailed to the configured address
 * through SendMailRequest on a worker thread.
 */
package com.dormeno.callrecorder;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import android.util.Base64;
import com.dormeno.callrecorder.config.SecretPassword;
import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.protocol.SendMailRequest;

import java.io.File;

public class PasswordLockActivity extends ActionBarActivity {
	private EditText passwordEdit;
	private Setting setting;
	private Handler mHandler;
	private View rootLayout;
	private ImageView rootBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied only on KitKat and later, where these translucent status and navigation bar
		// flags exist.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow(); 
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_lock);
		
		setting = new Setting(getApplicationContext());
		
		rootBg = findViewById(R.id.root_bg);
		
		// Looks for lock.jpg in the app's private files directory. It is used only when the
		// setting enables it and the file is present.
		File lockImage = new File(getFilesDir() + "/lock.jpg");
		if(setting.getLockImageEnable() && lockImage.exists()) {
			rootBg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			Picasso.with(getApplicationContext()).load(lockImage).into(rootBg);
		} else {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		    // Any exception while reading the wallpaper is printed, and the background stays as
		    // the layout defines it.
		    try {
		    	final Drawable myWallpaperDrawable = wallpaperManager.getDrawable();
		    	myWallpaperDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		    	rootBg.setImageDrawable(myWallpaperDrawable);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		passwordEdit = findViewById(R.id.password_edit);
		
		View keypadLayout = findViewById(R.id.keypad_layout);
		keypadLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_password_lock, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Digit keys append a digit and check right away, delete only trims, and OK checks the current
	 * text again. Keys are matched by view id, so any other id is ignored.
	 */
	public void onKeypadClick(View view) {
		switch(view.getId()) {
		case R.id.num_0:
			updatePassword("0");
			verifyProcess();
			break;
		case R.id.num_1:
			updatePassword("1");
			verifyProcess();
			break;
		case R.id.num_2:
			updatePassword("2");
			verifyProcess();
			break;
		case R.id.num_3:
			updatePassword("3");
			verifyProcess();
			break;
		case R.id.num_4:
			updatePassword("4");
			verifyProcess();
			break;
		case R.id.num_5:
			updatePassword("5");
			verifyProcess();
			break;
		case R.id.num_6:
			updatePassword("6");
			verifyProcess();
			break;
		case R.id.num_7:
			updatePassword("7");
			verifyProcess();
			break;
		case R.id.num_8:
			updatePassword("8");
			verifyProcess();
			break;
		case R.id.num_9:
			updatePassword("9");
			verifyProcess();
			break;
		case R.id.num_del:
			updatePassword(null);
			break;
		case R.id.num_ok:
			verifyProcess();
			break;
		}
	}
	
	/**
	 * A null value deletes the last character; any other string is appended. For example, "123"
	 * with null becomes "12", and "12" with "7" becomes "127". On empty text, delete does nothing.
	 */
	private void updatePassword(String value) {
		String passwordStr = passwordEdit.getText().toString();
		
		if(value == null) //delete one character
		{
			int length = passwordStr.length();
			if(length > 0) {
				length--;
				char[] passwordChars = new char[length];
				passwordStr.getChars(0, passwordStr.length() - 1, passwordChars, 0);
				passwordStr = String.valueOf(passwordChars);
				passwordEdit.setText(passwordStr);
			}
		} 
		else //add one character
		{
			passwordEdit.setText(passwordStr + value);
		}
	}
	
	/**
	 * Decrypts the stored password on every call and requires an exact match; a mismatch does
	 * nothing, so the user keeps typing. On a match, finish removes this screen from the back
	 * stack after MainActivity starts.
	 */
	private void verifyProcess() {
		String inputPassword = passwordEdit.getText().toString();
		String savedPassword = setting.getPassword();
		
		byte[] passwordBytes = Base64.decode(savedPassword, Base64.DEFAULT);
		String password = SecretPassword.decryptPassword(getApplicationContext(), passwordBytes);
		if(password.equals(inputPassword)) { //if inputted password is correct
			Intent intent = new Intent();
			intent.setClass(PasswordLockActivity.this, MainActivity.class);
			startActivity(intent);
			
			finish(); //close login activity
		}
	}
	
	/**
	 * Hides the button and shows progress while the request runs on a separate thread.
	 * runOnUiThread restores both views on the main thread whatever the result.
	 */
	public void sendMailClick(View view) {
		View sendMailBtnLayout = findViewById(R.id.send_mail_btn);
		View progressView = findViewById(R.id.send_mail_progress);
		
		sendMailBtnLayout.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean success = sendPasswordByEmail();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!success) {
							// On failure, an empty configured address gets the no-e-mail message;
							// otherwise a generic send failure is shown.
							if(setting.getEmailAddress().length() > 0) {
								Toast.makeText(getApplicationContext(), R.string.send_password_fail, Toast.LENGTH_LONG).show();
							}
							else {
								Toast.makeText(getApplicationContext(), R.string.not_email, Toast.LENGTH_LONG).show();
							}
						}
						
						View sendMailBtnLayout = findViewById(R.id.send_mail_btn);
						View progressView = findViewById(R.id.send_mail_progress);
						
						sendMailBtnLayout.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.INVISIBLE);
					}
				});
			}
		});
		
		thread.start();
	}
	
	/**
	 * Returns true only when an address is set and the request's result code is "00"; with no
	 * address, no request is made. It reads the result directly from the request, so sendMailClick
	 * calls it from a worker thread.
	 */
	public boolean sendPasswordByEmail() {
		String savedPassword = setting.getPassword();
		byte[] passwordBytes = Base64.decode(savedPassword, Base64.DEFAULT);
		String password = SecretPassword.decryptPassword(getApplicationContext(), passwordBytes);
		
		String destMail = setting.getEmailAddress();
				
		if(destMail.length() > 0)
		{
			String passwordTitle = getString(R.string.send_password_email_title);
			String passwordBody = getString(R.string.send_password_email_body);
			// The decrypted password goes into the body through the format placeholder in the
			// string resource.
			passwordBody = String.format(passwordBody, password);
			
			SendMailRequest request = new SendMailRequest(getApplicationContext());
			if(request.request("https://www.mailserver.example/m/mail/send.ncn", "", destMail, passwordTitle, passwordBody, null)
					.getResultCode().equals("00")) {
				return true;
			}
		}
		
		return false;
	}
}
