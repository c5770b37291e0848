/*
 * Shows a list of actions for the call records passed in the launching intent's "calls" extra:
 * play, delete, share by e-mail, rename and write a memo. The tapped list position alone picks the
 * action in processMenuItem. Each action finds the audio file by joining a storage root with the
 * record's relative filePath. The root is external storage, or the micro SD directory when that
 * storage is selected and found. Play, share and rename use the first record's file, while delete,
 * rename and memo write database changes for every record through CallDbAdapter. After a change it
 * broadcasts an update action so listeners can refresh.
 */
package com.dormeno.callrecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.db.CallDbAdapter;
import com.dormeno.callrecorder.info.CallRecordInfo;
import com.dormeno.callrecorder.utils.FileManagerUtils;
import com.dormeno.callrecorder.utils.SdcardUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The first entry of calls decides which file is played, shared or renamed, while database edits
 * are applied to each entry in the list.
 */
public class MenuDialogActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * Null when the launching intent has no "calls" extra; onNewIntent replaces the whole list.
	 */
	private ArrayList<CallRecordInfo> calls;
	private Setting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_dialog);
		
		setting = new Setting(getApplicationContext());
		
		calls = getIntent().getParcelableArrayListExtra("calls");
		
		String[] menuItems = getResources().getStringArray(R.array.select_item_menu);
		mListView = findViewById(android.R.id.list);
		// The order of the string array must match the case numbers in processMenuItem, since only
		// the click position selects the action.
		mListView.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item_1, menuItems));
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_menu_dialog, menu);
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
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // When a running instance receives a new intent, the old list is swapped out, so later
        // actions apply to the new records.
        calls = intent.getParcelableArrayListExtra("calls");
    }
	
	/**
	 * The public View parameter lets a layout onClick attribute call this; it closes the screen
	 * without changing anything.
	 */
	public void onOkClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		processMenuItem(position);
	}
	
	private void processMenuItem(int position) {
		// Positions map to actions: 0 play, 1 delete, 2 share, 3 rename, 4 memo. Any other
		// position does nothing.
		switch(position) {
		case 0: //Listen this record
			try {
				if(calls != null && calls.size() > 0) {
					CallRecordInfo record = calls.get(0);
					// External storage is the default root. Setting value 1 swaps in the micro SD
					// directory only when one is found and non-empty, so a missing card falls back
					// to internal storage. A root R and filePath F give R/F.
					String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
					int selectStorage = setting.getSelectStorage(); //0:inner, 1:micro sd
					if(selectStorage == 1) {
						String microSdPath = SdcardUtil.getMicroSDCardDirectory();
						if(microSdPath != null && microSdPath.length() > 0) {
							filePath = microSdPath;
						}
					}
					
					String targetFilePath = filePath + "/" + record.filePath;
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + targetFilePath), "audio/*");
					startActivity(intent);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		
		case 1: //Delete this request
			showOneDeleteDialog();
			break;
			
		case 2: //Share by e-mail
			if(calls.size() > 0) {
				CallRecordInfo record = calls.get(0);
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				int selectStorage = setting.getSelectStorage(); //0:inner, 1:micro sd
				if(selectStorage == 1) {
					String microSdPath = SdcardUtil.getMicroSDCardDirectory();
					if(microSdPath != null && microSdPath.length() > 0) {
						filePath = microSdPath;
					}
				}
				String targetFilePath = filePath + "/" + record.filePath;
				File targetFile = new File(targetFilePath);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("audio/*");
				// Attaches the first record's audio file as the stream and fills in the subject
				// and a body built from string resources.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(targetFile));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_title));
		
				SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				Date date = new Date();
				// startTime is read as epoch milliseconds, as Date.setTime expects. The body then
				// shows it in year.month.day hours:minutes:seconds form.
				date.setTime(record.startTime);
				
				String bodyStr = getString(R.string.mail_body_header) + "\n\n";
				String dateStr = format.format(date);
				bodyStr += String.format(getString(R.string.mail_create_date_format), dateStr);
				bodyStr += "\n" + "\n" + getString(R.string.mail_body_thank);
				
				
				intent.putExtra(Intent.EXTRA_TEXT, bodyStr);
				startActivity(intent);
			}
			break;
			
		case 3: //Change name this record
			showRenameDialog();
			break;
			
		case 4: //Write memo
			showWriteMemoDialog();
			break;
		}
	}
	
	/**
	 * Custom broadcast that tells receivers the records changed; it is sent after a successful
	 * rename, memo or delete.
	 */
	private void sendUpdateCallRecordAction() {
		Intent intent = new Intent("com.dormeno.callrecorder.UPDATE_CALL_RECORD_ACTION");
		sendBroadcast(intent);
	}
	
	/**
	 * Renames the first record's audio file inside the save folder. The text box is prefilled with
	 * the current name.
	 */
	private void showRenameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
        builder.setTitle(R.string.rename)
            .setView(textEntryView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = ((EditText) textEntryView.findViewById(R.id.edit_view)).getText().toString();
					if(value.length() > 0 && calls != null && calls.size() > 0) {
						CallRecordInfo record = calls.get(0);
						
						String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
						int selectStorage = setting.getSelectStorage(); //0:inner, 1:micro sd
						if(selectStorage == 1) {
							String microSdPath = SdcardUtil.getMicroSDCardDirectory();
							if(microSdPath != null && microSdPath.length() > 0) {
								filePath = microSdPath;
							}
						}
						
						String targetFilePath = filePath + "/" + record.filePath;
						File targetFile = new File(targetFilePath);
						// If the current file is missing, the rename does nothing at all, not even
						// the database update.
						if(targetFile.exists()) {
							
							String newFilePath = filePath + "/";
							newFilePath += setting.getSaveFolder() + "/" + value;
							
							// Returns before any database write if the new name is taken or
							// renameTo fails. This way records never point at a file that was not
							// created.
							if(new File(newFilePath).exists() || targetFile.renameTo(new File(newFilePath)) == false) {
								return;
							}
							
							// Each record gets the same new relative path, save folder plus "/"
							// plus the typed name. Each write uses its own short-lived database
							// connection.
							for (int i = 0; i < calls.size(); i++) {
								CallRecordInfo call = calls.get(i);
								call.filePath = setting.getSaveFolder() + "/" + value;
								
								CallDbAdapter callDbAdapter = new CallDbAdapter(getApplicationContext());
								callDbAdapter.open();
								callDbAdapter.updateRecord(call);
								callDbAdapter.close();
							}
							
							FileManagerUtils.updateDescFile(getApplicationContext(), record, targetFilePath + ".desc");
							
							if(targetFilePath != null && targetFilePath.equals(newFilePath) == false) {
								File descTargetFile = new File(targetFilePath + ".desc");
								if(descTargetFile.exists()) {
									descTargetFile.delete();
								}
							}
							
							sendUpdateCallRecordAction();
						}
						
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.not_input_content), Toast.LENGTH_LONG).show();
					}
				}
			})
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
            .create()
            .show();
        
        
        
        //INIT Input box value
        
        if(calls != null && calls.size() > 0) {
			// This runs after show(), but the dialog holds this same inflated view, so text set
			// here still appears in the box. Example: filePath "Rec/call1" with save folder "Rec"
			// prefills "call1".
			CallRecordInfo record = calls.get(0);
			EditText editView = (EditText) textEntryView.findViewById(R.id.edit_view);
			
			String filePath = record.filePath;
			if(filePath != null) {
				filePath = filePath.replace(setting.getSaveFolder() + "/", "");
				editView.setText(filePath);
			}
		}
	}
	
	/**
	 * Sets one memo text on every record and saves each one to the database. Then it rewrites the
	 * description file that sits beside the first record's audio file.
	 */
	private void showWriteMemoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
        builder.setTitle(R.string.memo)
            .setView(textEntryView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = ((EditText) textEntryView.findViewById(R.id.edit_view)).getText().toString();
					// Empty input or no records shows a toast instead of saving, so this dialog
					// cannot clear a memo to empty.
					if(value.length() > 0 && calls != null && calls.size() > 0) {
						for (int i = 0; i < calls.size(); i++) {
							CallRecordInfo record = calls.get(i);
							record.memo = value;
							
							CallDbAdapter callDbAdapter = new CallDbAdapter(getApplicationContext());
							callDbAdapter.open();
							
							callDbAdapter.updateRecord(record);
							callDbAdapter.close();
						}
						
						String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
						int selectStorage = setting.getSelectStorage(); //0:inner, 1:micro sd
						if(selectStorage == 1) {
							String microSdPath = SdcardUtil.getMicroSDCardDirectory();
							if(microSdPath != null && microSdPath.length() > 0) {
								filePath = microSdPath;
							}
						}
						
						String targetFilePath = filePath + "/" + calls.get(0).filePath;
						FileManagerUtils.updateDescFile(getApplicationContext(), calls.get(0), targetFilePath + ".desc");
						
						sendUpdateCallRecordAction();
						
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.not_input_content), Toast.LENGTH_LONG).show();
					}
				}
			})
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
            .create()
            .show();
	}
	
	/**
	 * After the user confirms, handles each record in turn. Its audio file is removed only when it
	 * is the last record using that path, its .desc file is always removed, and then its row is
	 * deleted. Finally it broadcasts and closes the screen.
	 */
	private void showOneDeleteDialog() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.action_delete)
			.setMessage(R.string.request_file_delete)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CallDbAdapter callDbAdapter = new CallDbAdapter(getApplicationContext());
					callDbAdapter.open();
					
					for (int i = 0; calls != null && i < calls.size(); i++) {
						CallRecordInfo record = calls.get(i);
						// The count includes this record's own row, which is deleted only at the
						// end of this pass. With two records sharing one file, the first pass sees
						// 2 and keeps the file. The second pass sees 1 and deletes it.
						Cursor cursor = callDbAdapter.fetchRecordByFilePath(record.filePath);
						// Delete the audio file only if no other record still refers to it
						if(cursor.getCount() <= 1)
						{
							if(Global.Debug) Log.d("CallRecordService", "delete ok file: " + cursor.getCount());
							
							String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
							int selectStorage = setting.getSelectStorage(); //0:inner, 1:micro sd
							if(selectStorage == 1) {
								String microSdPath = SdcardUtil.getMicroSDCardDirectory();
								if(microSdPath != null && microSdPath.length() > 0) {
									filePath = microSdPath;
								}
							}
							
							String targetFilePath = filePath + "/" + record.filePath;
							File targetFile = new File(targetFilePath);
							if(targetFile.exists()) {
								targetFile.delete();
							}
						} else {
							if(Global.Debug) Log.d("CallRecordService", "delete not ok file: " + cursor.getCount());
						}
						
						// Closed inside the loop so each pass releases its own cursor before the
						// next query.
						cursor.close();
						
						String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
						int selectStorage = setting.getSelectStorage(); //0:inner, 1:micro sd
						if(selectStorage == 1) {
							String microSdPath = SdcardUtil.getMicroSDCardDirectory();
							if(microSdPath != null && microSdPath.length() > 0) {
								filePath = microSdPath;
							}
						}
						
						// The .desc companion file is removed whatever the count above was.
						File targetFile = new File(filePath + "/" + record.filePath + ".desc");
						if(targetFile.exists()) {
							targetFile.delete();
						}
						
						// Must stay after the count query, or the file-sharing check above would
						// see one row fewer.
						callDbAdapter.deleteRecord(record.rawId);
					}
					
					callDbAdapter.close();
					sendUpdateCallRecordAction();
					// Closes the menu, since the records it was opened for no longer exist.
					finish();
					
				}
			})
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}
}
