/*
 * DiarySendMailRequest sends one mail to the server as a multipart POST and turns the JSON reply
 * into a DiaryResponseMsg. setParam stores the fields first; then request() sends on the calling
 * thread, or requestAsync() sends on a new thread and reports to a listener. Both paths build the
 * same parts, send them to HOST plus the send path, and pass the body to parse. A failure while
 * sending gives NETWORK_ERROR, and unparsable JSON gives DATA_ERROR.
 */
package com.dormeno.callrecorder.mail;

import com.dormeno.callrecorder.http.HttpRequest;
import com.dormeno.callrecorder.http.HttpUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class DiarySendMailRequest extends DiaryRequest {
    /**
     * This charset applies to the four text fields, so non-ASCII names, titles and bodies are
     * encoded as UTF-8.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * These fields are read only when a request is built. A null field sends no part for that
     * field.
     */
    private String from;
    private String to;
    private String title;
    private String contents;
    private String filePath;

    /**
     * 파라미터를 설정한다.
     *
     * @param from  보내는 사람
     * @param to    받는 사람
     * @param title 타이틀
     * @param contents 내용
     * @param filePath 첨부 파일 경로
     */
    public void setParam(String from, String to, String title, String contents, String filePath) {
        // Call this before request or requestAsync. Any argument may be null, which drops that
        // part. A later call replaces every field, including setting the omitted ones to null.
        this.from = from;
        this.to = to;
        this.title = title;
        this.contents = contents;
        this.filePath = filePath;
    }

    /**
     * 동기적으로 mail 정보를 요청한다.
     * 반드시 쓰레드 안에서 호출해야 한다.
     *
     * @return DiaryResponseMsg 응답 결과 데이타
     */
    public DiaryResponseMsg request() {
        // The URL is set again on every call, so the stored URL always points at the send
        // endpoint.
        setUrl(DiaryProtocolInfo.UrlInfo.HOST + DiaryProtocolInfo.UrlInfo.MAIL_SEND_SUBURL);

        DiaryResponseMsg resmsg;
        try {
            // Parts go in a fixed order: from, to, title and contents, then src and file when a
            // path is given.
            ArrayList<HttpRequest.MultiPartContents> list = new ArrayList<HttpRequest.MultiPartContents>();
            HttpRequest httpRequest = new HttpRequest();

            if(from != null) {
                StringBody body = new StringBody(from, UTF_8);
                list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.FROM, body));
            }
            if(to != null) {
                StringBody body = new StringBody(to, UTF_8);
                list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.TO, body));
            }
            if(title != null) {
                StringBody body = new StringBody(title, UTF_8);
                list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.TITLE, body));
            }
            if(contents != null) {
                StringBody body = new StringBody(contents, UTF_8);
                list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.CONTENTS, body));
            }

            // 파일 체크
            if(filePath != null) {
                // An attachment adds a fixed "src" part before the file part. The server may
                // answer with the same key, which parse reads.
                StringBody type = new StringBody("/web/mail/file/etc");
                list.add(httpRequest.new MultiPartContents("src", type));
                // FileBody only wraps the path. The file is read while the body is written, so an
                // unreadable file surfaces as an exception in the catch below.
                FileBody bin = new FileBody(new File(filePath));
                list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.FILE, bin));
            }
            HttpResponse httpRes = httpRequest.multipartHttpRequest(getUrl(), list, null);
            HttpEntity entity = httpRes.getEntity();
            // parse consumes the whole response stream and maps JSON problems to DATA_ERROR
            // itself.
            resmsg = parse(entity.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            resmsg = new DiaryResponseMsg(DiaryResponseCode.NETWORK_ERROR, "");
        }

        return resmsg;
    }

    /**
     * 비동기적으로 mail 정보를 요청한다.
     *
     * @param listener 결과값을 받을 리스너
     */
    public void requestAsync(DiaryResponseListener listener) {
        // The URL and listener must be stored before the thread starts, because the runnable reads
        // them through the getters.
        setUrl(DiaryProtocolInfo.UrlInfo.HOST + DiaryProtocolInfo.UrlInfo.MAIL_SEND_SUBURL);
        setListener(listener);

        // Each call starts a new thread. The runnable reads the current field values, so leave
        // setParam alone until the listener has been called.
        new Thread(requestRunnable).start();
    }

    /**
     * This repeats the request() steps on the background thread. The listener is therefore called
     * on that thread, not on the one that called requestAsync.
     */
    private Runnable requestRunnable = new Runnable() {
        public void run() {
            try {
                ArrayList<HttpRequest.MultiPartContents> list = new ArrayList<HttpRequest.MultiPartContents>();
                HttpRequest httpRequest = new HttpRequest();

                if(from != null) {
                    StringBody body = new StringBody(from, UTF_8);
                    list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.FROM, body));
                }
                if(to != null) {
                    StringBody body = new StringBody(to, UTF_8);
                    list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.TO, body));
                }
                if(title != null) {
                    StringBody body = new StringBody(title, UTF_8);
                    list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.TITLE, body));
                }
                if(contents != null) {
                    StringBody body = new StringBody(contents, UTF_8);
                    list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.CONTENTS, body));
                }

                // 파일 체크
                if(filePath != null) {
                    StringBody type = new StringBody("/web/mail/file/etc");
                    list.add(httpRequest.new MultiPartContents("src", type));

                    FileBody bin = new FileBody(new File(filePath));
                    list.add(httpRequest.new MultiPartContents(DiaryProtocolInfo.ParamKey.FILE, bin));
                }

                HttpResponse httpRes = httpRequest.multipartHttpRequest(getUrl(), list, null);
                HttpEntity entity = httpRes.getEntity();

                DiaryResponseMsg resmsg = parse(entity.getContent());

                // With no listener the result is discarded.
                if (getListener() != null) {
                    getListener().onResponse(resmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures also reach the listener, as NETWORK_ERROR, so a caller with a listener
                // gets exactly one callback per call.
                if (getListener() != null) {
                    DiaryResponseMsg responseMsg = new DiaryResponseMsg(DiaryResponseCode.NETWORK_ERROR, "");
                    getListener().onResponse(responseMsg);
                }
            }
        }
    };

    /**
     * 응답 데이타를 파싱한다.
     *
     * @param is 응답 Stream 데이타
     * @return DiaryResponseMsg 응답 결과 데이타
     */
    protected DiaryResponseMsg parse(InputStream is) {
        // The body is read fully into a string before parsing.
        String body = HttpUtils.toString(is);


        DiaryResponseMsg resultObj;

        try {
            JSONObject jObject = new JSONObject(body);

            Iterator<String> iterator = jObject.keys();
            String key;

            // A reply without rtncode counts as FAIL, and one without src leaves the value "".
            int resultCode = DiaryResponseCode.FAIL;
            String resultMessage = "";
            String resultValue = "";

            // Keys are matched ignoring case and in any order; unknown keys are skipped.
            while (iterator.hasNext()) {
                key = iterator.next();

                if (DiaryResponseMsg.RESULT_CODE_KEY.equalsIgnoreCase(key)) {
                    // The code must be a JSON string of digits: "0" gives SUCCESS, and "5" gives
                    // SINGIN_FAIL. A non-string value throws ClassCastException, and a non-numeric
                    // one throws NumberFormatException. Neither is a JSONException, so both leave
                    // parse.
                    resultCode = Integer.valueOf((String) jObject.get(key));
                } else if (DiaryResponseMsg.RESULT_MESSAGE_KEY.equalsIgnoreCase(key)) {
                    resultMessage = (String) jObject.get(key);
                } else if (DiaryResponseMsg.RESULT_SRC_KEY.equalsIgnoreCase(key)) {
                    resultValue = (String) jObject.get(key);
                }
            }

            // The message stays "" when rtnmsg is absent.
            resultObj = new DiaryResponseMsg(resultCode, resultMessage, resultValue);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only malformed JSON reaches this branch, which gives DATA_ERROR.
            resultObj = new DiaryResponseMsg(DiaryResponseCode.DATA_ERROR, "");
        }

        return resultObj;
    }
}
