package com.dormeno.callrecorder.mail;

/**
 * NETWORK_ERROR and DATA_ERROR are set on the client when the request throws or the reply is not
 * valid JSON.
 */
public class DiaryResponseCode {
    public static final int SUCCESS = 0; // 성공
    public static final int FAIL = 1; // 실패
    public static final int SINGIN_FAIL = 5; // 로그인 실패
    public static final int SESSION_ALIVE = 97; // sns 세션 유지
    public static final int SESSION_DISCONNECTED = 98; // sns 세션 끊김
    public static final int NETWORK_ERROR = 240; // 네트워크 에러
    public static final int DATA_ERROR = 241; // 데이터 에러
}
