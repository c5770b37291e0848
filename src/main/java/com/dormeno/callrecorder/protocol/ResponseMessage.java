package com.dormeno.callrecorder.protocol;

/**
 * One answer of the app server: its result code ("00" on success, "NET" when the server could not
 * be reached or read), message, value and the tag the request was given.
 */
public class ResponseMessage {
    /**
     * All fields are set only in the constructor and have no setters.
     */
    private String mResultCode;
    private String mMessage;
    private Object mValue;
    private Object mTag;

    public ResponseMessage(String resultCode, String message, Object value, Object tag) {
        this.mResultCode = resultCode;
        this.mMessage = message;
        this.mValue = value;
        this.mTag = tag;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Object getValue() {
        return mValue;
    }

    public Object getTag() {
        return mTag;
    }
}
