package com.dormeno.callrecorder.protocol;

/**
 * Receives every result, success or failure, as one ResponseMessage.
 */
public interface ResponseListener {
    /**
     * 서버로부터 전달받은 응답값을 callback 함수를 통해서 결과값을 전달 한다.
     * @param result 서버응답값
     */
    void listener(ResponseMessage result);
}
