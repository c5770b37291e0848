/*
 * Callback that the request classes call with a DiaryResponseMsg result.
 */
package com.dormeno.callrecorder.mail;

public interface DiaryResponseListener {
    void onResponse(Object obj);
}
