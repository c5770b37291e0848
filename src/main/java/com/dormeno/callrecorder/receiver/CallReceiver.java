/*
 * Turns call broadcasts into commands for CallRecordService, each sent as a PendingIntent carrying
 * a "record_cmd" string and, except on idle, a CallRecordInfo under "call_info". An outgoing-call
 * broadcast or a ringing state saves the number and call type in static fields. A later offhook
 * state reuses them to start recording, and idle sends a stop. These statics are the only state
 * shared between broadcasts, so offhook depends on an earlier outgoing or ringing broadcast in the
 * same process having set them.
 */
package com.dormeno.callrecorder.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dormeno.callrecorder.Global;
import com.dormeno.callrecorder.info.CallRecordInfo;
import com.dormeno.callrecorder.service.CallRecordService;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Kept across separate onReceive calls: the number from the last outgoing or ringing
     * broadcast, read again when offhook arrives.
     */
    private static String standByPhoneNumber;
    /**
     * Call type set together with the number, so the offhook command reports whether the call was
     * outgoing or incoming.
     */
    private static int standByCallType;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras is ignored completely, whatever its action.
        if (extras == null) {
            return;
        }

        if (Global.Debug) Log.d("CallReceiver", "Action:" + intent.getAction());

        // Every other action is handled as a phone state change and read from the "state" extra.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            standByPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (Global.Debug) Log.i("OutgoingCallReceiver", "Action Outgoing Number: " + standByPhoneNumber);

            standByCallType = CallRecordInfo.OUTGOING_CALL_TYPE;
            CallRecordInfo call = new CallRecordInfo();
            call.phoneNumber = standByPhoneNumber;
            call.startTime = System.currentTimeMillis();
            call.callType = standByCallType;

            // NOTE: 발신번호가 입력되고 나서도  바로 전화가 연결이 안될수 있다.
            // 현재 Call State를 체크해서 OFFHOOK 상태가 아니면, 발신번호 저장후에 바로 PendingIntent를 호출한다.
            TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = telephony.getCallState();
            if (Global.Debug) Log.i("OutgoingCallReceiver", "Call State: " + callState);

            Intent recIntent = new Intent();
            recIntent.setClass(context, CallRecordService.class);
            // If the line is already offhook when the outgoing number arrives, recording starts at
            // once. Otherwise only the call info is sent, and the later offhook broadcast sends
            // record_start using the stored number and type.
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                recIntent.putExtra("record_cmd", "record_start");
            }
            else {
                recIntent.putExtra("record_cmd", "record_info");
            }
            recIntent.putExtra("call_info", call);

            // Create the PendingIntent object
            PendingIntent pendingIntent = PendingIntent.getService(
                    context, 0, recIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Send the command to the record service
            try {
                // Request code 0 and the same target service make every send in this receiver
                // reuse one PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the newest
                // command before it is sent.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e1) {
                // If the PendingIntent was cancelled, only the stack trace is printed and this
                // command is lost.
                e1.printStackTrace();
            }
        }
        else {
            // Phone state changes: ringing, offhook, idle
            String state = extras.getString("state");
            if (Global.Debug) Log.i("IncomingCallReceiver", "Action State: " + state);

            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                // Ringing overwrites any number left from an earlier call, so the offhook that
                // follows records this caller.
                standByPhoneNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (Global.Debug) Log.i("IncomingCallReceiver", "Action Incomng Number: " + standByPhoneNumber);

                standByCallType = CallRecordInfo.INCOMMING_CALL_TYPE;
                CallRecordInfo call = new CallRecordInfo();
                call.phoneNumber = standByPhoneNumber;
                call.startTime = System.currentTimeMillis();
                call.callType = standByCallType;

                Intent recIntent = new Intent();
                recIntent.setClass(context, CallRecordService.class);
                // Ringing only passes the call info along; recording waits until the call is
                // answered.
                recIntent.putExtra("record_cmd", "record_info");
                recIntent.putExtra("call_info", call);

                // Create the PendingIntent object
                PendingIntent pendingIntent = PendingIntent.getService(
                        context, 0, recIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Send the command to the record service
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e1) {
                    e1.printStackTrace();
                }
            }
            else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                CallRecordInfo call = new CallRecordInfo();
                // Example: ringing from number N stores N and the incoming type; answering
                // delivers offhook, which starts recording with N and that type. The start time is
                // taken at offhook, not at ringing.
                call.phoneNumber = standByPhoneNumber;
                call.startTime = System.currentTimeMillis();
                call.callType = standByCallType;

                Intent recIntent = new Intent();
                recIntent.setClass(context, CallRecordService.class);
                recIntent.putExtra("record_cmd", "record_start");
                recIntent.putExtra("call_info", call);

                // Create the PendingIntent object
                PendingIntent pendingIntent = PendingIntent.getService(
                        context, 0, recIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Send the command to the record service
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e1) {
                    e1.printStackTrace();
                }
            }
            else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                Intent recIntent = new Intent();
                recIntent.setClass(context, CallRecordService.class);
                // The stop command carries no call info; the service gets only "record_stop".
                recIntent.putExtra("record_cmd", "record_stop");

                // Create the PendingIntent object
                PendingIntent pendingIntent = PendingIntent.getService(
                        context, 0, recIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Send the command to the record service
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
