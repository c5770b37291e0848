/*
 * Records one phone call at a time with MediaRecorder, driven by commands in the started intents.
 * record_info and record_start both take the call details, but only while no recorder exists;
 * record_start also begins recording when the settings enable it. record_stop ends the recorder if
 * one runs, stamps the end time, writes a database row and a .desc file for the call, broadcasts
 * the update action the list listens for, and stops the service. The recorder field is what marks
 * a recording in progress, so it is nulled whenever recording ends or fails.
 */
package com.dormeno.callrecorder.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;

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
 * Takes CallReceiver's record_info, record_start and record_stop commands: records the current call
 * into the save folder and, on stop, saves its row, its .desc file and tells the list.
 */
public class CallRecordService extends Service {
	private MediaRecorder recorder;
	private CallRecordInfo currentCall;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String cmd = intent != null ? intent.getStringExtra("record_cmd") : null;

		// While a recording runs, a call that rings in (call waiting) leaves the current call alone.
		if ("record_info".equals(cmd)) {
			if (recorder == null) currentCall = intent.getParcelableExtra("call_info");
		}
		else if ("record_start".equals(cmd)) {
			if (recorder == null) {
				currentCall = intent.getParcelableExtra("call_info");
				Setting setting = new Setting(getApplicationContext());
				if (setting.isRecordEnable()) {
					startRecording(setting);
				}
			}
		}
		else if ("record_stop".equals(cmd)) {
			if (recorder != null) {
				stopRecording();
			}
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void startRecording(Setting setting) {
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (setting.getSelectStorage() == 1) { //0:inner, 1:micro sd
			String extDir = SdcardUtil.getMicroSDCardDirectory();
			// Falls back to primary external storage when no micro SD folder is found.
			if (extDir != null && extDir.length() > 0)  baseDir = extDir;
		}
		File folder = new File(baseDir + "/" + setting.getSaveFolder());
		if (!folder.exists()) {
			folder.mkdirs();
		}

		int outputFormat;
		int audioEncoder;
		String extension;
		// Format 1 gives 3GPP with AMR-NB (.3gp), 3 gives raw AMR-NB (.amr), and any other value
		// gives MPEG-4 with AAC (.m4a).
		switch (setting.getFileFormat()) {
		case 1:
			outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
			audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
			extension = ".3gp";
			break;
		case 3:
			outputFormat = MediaRecorder.OutputFormat.AMR_NB;
			audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
			extension = ".amr";
			break;
		default:
			outputFormat = MediaRecorder.OutputFormat.MPEG_4;
			audioEncoder = MediaRecorder.AudioEncoder.AAC;
			extension = ".m4a";
			break;
		}

		// The name is the start time as yyyyMMdd_HHmmss, then an underscore and the number when
		// that option is on and a number is known, then the extension; with number 0101234 in the
		// default format it ends in _0101234.m4a.
		String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(currentCall.startTime));
		if (setting.getAddPhonenumberToFile() && currentCall.phoneNumber != null && currentCall.phoneNumber.length() > 0) {
			fileName += "_" + currentCall.phoneNumber;
		}
		fileName += extension;

		// 100 is no AudioSource constant: it stands for the microphone.
		int audioSource = setting.getSourceType();
		if (audioSource == 100) {
			audioSource = MediaRecorder.AudioSource.MIC;
		}

		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(audioSource);
			recorder.setOutputFormat(outputFormat);
			recorder.setAudioEncoder(audioEncoder);
			recorder.setOutputFile(folder.getAbsolutePath() + "/" + fileName);
			recorder.prepare();
			recorder.start();
			// filePath is kept relative to the storage root (folder/name) and is set only once
			// recording has actually started.
			currentCall.filePath = setting.getSaveFolder() + "/" + fileName;
		} catch (Exception e) {
			e.printStackTrace();
			// On any setup failure the recorder is released and nulled, so later commands see no
			// recording and record_stop saves nothing.
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecording() {
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
			// as a stop right after start; it is only logged so release and saving still run.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;

		currentCall.endTime = System.currentTimeMillis();
		CallDbAdapter callDbAdapter = new CallDbAdapter(getApplicationContext());
		callDbAdapter.open();
		callDbAdapter.createRecord(currentCall);
		callDbAdapter.close();

		ArrayList<CallRecordInfo> calls = new ArrayList<CallRecordInfo>();
		calls.add(currentCall);
		FileManagerUtils.createRecordToDescFile(getApplicationContext(), calls);

		sendBroadcast(new Intent("com.dormeno.callrecorder.UPDATE_CALL_RECORD_ACTION"));
	}
}
