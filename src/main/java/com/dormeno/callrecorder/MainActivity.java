/*
 * Shows saved recordings as two-line rows: the phone number (or the file path when there is none)
 * over the start time. A launcher start while a password is stored hands off to the lock screen
 * and finishes before any view is built. Other starts, such as the lock screen's own intent
 * without an action, show the list. Rows are rebuilt from storage at creation and on each update
 * broadcast, and a tap opens the menu activity with the tapped record.
 */
package com.dormeno.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormeno.callrecorder.config.Setting;
import com.dormeno.callrecorder.info.CallRecordInfo;
import com.dormeno.callrecorder.utils.FileManagerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The list of recordings, newest first. Launched from the launcher while a password is stored, it
 * opens the lock screen instead.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private ArrayList<CallRecordInfo> calls;

	/**
	 * Rebuilds the rows whenever the update action arrives, which CallRecordService sends after
	 * saving a call.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCallRecords();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Setting setting = new Setting(getApplicationContext());
		if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && setting.getPassword().length() > 0) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, PasswordLockActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.activity_main);
		mListView = findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		loadCallRecords();

		registerReceiver(updateReceiver, new IntentFilter("com.dormeno.callrecorder.UPDATE_CALL_RECORD_ACTION"));
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered only on the list path, which is also what sets mListView;
		// after the lock hand-off neither happened, and unregistering a receiver that was never
		// registered throws.
		if (mListView != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	private void loadCallRecords() {
		calls = FileManagerUtils.getAllCallRecord(this);

		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		ArrayList<String> rows = new ArrayList<String>();
		for (CallRecordInfo call : calls) {
			String name = call.phoneNumber != null ? call.phoneNumber : call.filePath;
			rows.add(name + "\n" + format.format(new Date(call.startTime)));
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<CallRecordInfo> selected = new ArrayList<CallRecordInfo>();
		// position indexes calls directly because rows were built from this same list in the same
		// order, and both are replaced together on each reload.
		selected.add(calls.get(position));

		Intent intent = new Intent();
		intent.setClass(MainActivity.this, MenuDialogActivity.class);
		intent.putParcelableArrayListExtra("calls", selected);
		startActivity(intent);
	}
}
