/*
 * DiaryVersionCheckRequest asks the app host for the current version with an empty POST and
 * returns the version string in a DiaryResponseMsg. It only runs synchronously, so callers must
 * run it off the main thread themselves.
 */
package com.dormeno.callrecorder.mail;

import com.dormeno.callrecorder.http.HttpRequest;
import com.dormeno.callrecorder.http.HttpUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryVersionCheckRequest extends DiaryRequest {
    /**
     * The reply must hold an object named "version" with a string "ver" inside it.
     */
    private final String RES_PARAM_VERSION = "version";
    private final String RES_PARAM_VER = "ver";

    public DiaryVersionCheckRequest() {

    }

    /**
     * 동기적으로 버전 정보를 요청한다.
     * 반드시 쓰레드 안에서 호출해야 한다.
     *
     * @return DiaryResponseMsg 응답 결과 데이타
     */
    public DiaryResponseMsg request() {
        setUrl(DiaryProtocolInfo.UrlInfo.APP_HOST + DiaryProtocolInfo.UrlInfo.MAIL_VERSION_CHECK_SUBURL);

        DiaryResponseMsg resmsg;
        HttpRequest hReq = new HttpRequest();

        try {
            // The POST carries no form fields.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            HttpResponse httpRes = hReq.postHttpRequest(getUrl(), params, null);
            HttpEntity entity = httpRes.getEntity();
            resmsg = parse(entity.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            resmsg = new DiaryResponseMsg(DiaryResponseCode.NETWORK_ERROR, "");
        }

        return resmsg;
    }

    /**
     * 응답 데이타를 파싱한다.
     *
     * @param is 응답 Stream 데이타
     * @return DiaryResponseMsg 응답 결과 데이타
     */
    protected DiaryResponseMsg parse(InputStream is) {
        String body = HttpUtils.toString(is);


        DiaryResponseMsg resultObj;

        try {
            JSONObject jObject = new JSONObject(body);

            // The reply has no code field to read, so success is assumed whenever version.ver can
            // be read.
            int resultCode = DiaryResponseCode.SUCCESS;
            String resultMessage = "";
            String resultValue = "";

            // A missing "version" object throws JSONException, which gives DATA_ERROR.
            JSONObject versionJson = jObject.getJSONObject(RES_PARAM_VERSION);
            // A non-string "ver" throws ClassCastException. That leaves parse, and request()
            // reports it as NETWORK_ERROR.
            resultValue = (String) versionJson.get(RES_PARAM_VER);

            resultObj = new DiaryResponseMsg(resultCode, resultMessage, resultValue);
        } catch (JSONException e) {
            e.printStackTrace();
            resultObj = new DiaryResponseMsg(DiaryResponseCode.DATA_ERROR, "");
        }

        return resultObj;
    }
}
