/*
 * Base for the request classes; it stores the target URL and a result listener that subclasses set
 * before sending and read afterwards.
 */
package com.dormeno.callrecorder.mail;

public abstract class DiaryRequest {
    private String mUrl;
    private DiaryResponseListener mListener;

    public void setUrl(String url) {
        mUrl = url;
    }

    protected void setListener(DiaryResponseListener listener) {
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    protected DiaryResponseListener getListener() {
        return mListener;
    }
}
