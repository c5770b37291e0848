/*
 * Carries one call recording between screens and the database adapter as a mutable set of public
 * fields. It implements Parcelable so it can travel in a Bundle or Intent; CREATOR rebuilds an
 * instance by reading the fields in the exact order writeToParcel writes them.
 */
package com.dormeno.callrecorder.info;

import android.os.Parcel;
import android.os.Parcelable;

public class CallRecordInfo implements Parcelable {
    /**
     * Row _id in the call table; updateRecord uses it to pick the row, and createRecord ignores
     * it.
     */
    public int rawId;  
    public String phoneNumber;
    public String contactName;
    public String phoneType;
    public long startTime;
    public long endTime;
    public int callType;
    public String filePath;
    public String memo;
    /**
     * deleteChecked, contactName and phoneType travel in the parcel, but the adapter's insert and
     * update do not store them.
     */
    public int deleteChecked;
    /**
     * Stored in the star column; rows kept across the schema version 2 upgrade start at 0.
     */
    public int starChecked;
    
    /**
     * Values for callType: 0, 1 and 0xFF (255).
     */
    public static int INCOMMING_CALL_TYPE = 0;
    public static int OUTGOING_CALL_TYPE = 1;
    public static int UNKNOWN_TYPE = 0xFF;
    
    public static final Parcelable.Creator<CallRecordInfo> CREATOR = new Parcelable.Creator<CallRecordInfo>() {
        @Override
        public CallRecordInfo createFromParcel(Parcel source) {
        	// The parcel holds no field names, so reads must match writeToParcel's order and types
        	// exactly; one swap shifts every later field.
        	CallRecordInfo item = new CallRecordInfo();
            item.rawId = source.readInt();
            item.phoneNumber = source.readString();
            item.contactName = source.readString();
            item.phoneType = source.readString();
            item.startTime = source.readLong();
            item.endTime = source.readLong();
            item.callType = source.readInt();
            item.filePath = source.readString();
            item.memo = source.readString();
            item.deleteChecked = source.readInt();
            item.starChecked = source.readInt();
            return item;
        }
        
        @Override
        public CallRecordInfo[] newArray(int size) {
            return new CallRecordInfo[size];
        }
    };
    
    /**
     * Whether filePath names this file: the whole name after its last "/", so "a.amr" is not the
     * file of "Rec/ba.amr".
     */
    public boolean hasFileName(String fileName) {
        return filePath != null && filePath.endsWith("/" + fileName);
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rawId);
        dest.writeString(phoneNumber);
        dest.writeString(contactName);
        dest.writeString(phoneType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(callType);
        dest.writeString(filePath);
        dest.writeString(memo);
        dest.writeInt(deleteChecked);
        dest.writeInt(starChecked);
    }
}
