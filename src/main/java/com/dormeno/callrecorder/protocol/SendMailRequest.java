/*
 * Sends a mail through the server as a multipart POST and returns the server's reply as a
 * ResponseMessage. request builds the form from whichever fields are non-null, runs it
 * synchronously on the HttpClient held by VolleyManager, and hands the response stream to parse.
 * parse reads the stream with inputStreamToString and takes rtncode and rtnmsg from the JSON.
 * Because the call blocks until the server answers, it must run off Android's main thread.
 */
package com.dormeno.callrecorder.protocol;

import android.content.Context;
import android.util.Log;

import com.dormeno.callrecorder.Global;
import com.dormeno.callrecorder.volley.VolleyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailRequest {
    private final String LOG_TAG = "[SendMailRequest] ";

    private Context mContext;
    private String mUrl;

    public SendMailRequest(final Context context) {
        this.mContext = context;
    }

    public ResponseMessage request(final String url, final String from, final String toList, final String title, final String contents, final String attachPath) {
        mUrl = url;

        if(Global.Debug) {
            Log.d(Global.LOG_TAG, LOG_TAG + mUrl);
        }

        // This NET result is what gets returned whenever anything in the try block throws, for
        // example when the host cannot be reached or the attachment file cannot be read.
        ResponseMessage responseMessage = new ResponseMessage("NET", "", null, null);
        try {
            HttpClient httpClient = VolleyManager.getInstance().getHttpClient();
            HttpPost httpPost = new HttpPost(mUrl);

            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // BROWSER_COMPATIBLE writes part headers the way web browsers do; each text part is
            // declared as UTF-8 so non-ASCII titles and contents arrive intact.
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType text = ContentType.create("text/plain", "UTF-8");

            // Null fields are left out of the form entirely rather than sent as empty values.
            if(from != null) {
                multipartEntityBuilder.addTextBody("from", from, text);
            }

            if(toList != null) {
                multipartEntityBuilder.addTextBody("to", toList, text);
            }

            if(title != null) {
                multipartEntityBuilder.addTextBody("title", title, text);
            }

            if(contents != null) {
                multipartEntityBuilder.addTextBody("contents", contents, text);
            }

            // An attachment adds a src field next to the file part, which is sent under the file's
            // own name as generic binary data.
            if(attachPath != null) {
                multipartEntityBuilder.addTextBody("src", "/web/mail/file/etc");

                File file = new File(attachPath);
                multipartEntityBuilder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName());
            }

            httpPost.setEntity(multipartEntityBuilder.build());

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            InputStream inputStream = resEntity.getContent();

            responseMessage = parse(inputStream);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return responseMessage;
    }

    protected ResponseMessage parse(final InputStream inputStream) {
        String rtncode = "NET";
        String rtnmsg = "";

        String response = inputStreamToString(inputStream);
        if(Global.Debug) {
            Log.d(Global.LOG_TAG, LOG_TAG + response);
        }

        try {
            JSONObject rootObject = new JSONObject(response);
            // Both keys are required; if only rtnmsg is missing, the rtncode already read is kept
            // and rtnmsg stays empty.
            rtncode = rootObject.getString("rtncode");
            rtnmsg = rootObject.getString("rtnmsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ResponseMessage(rtncode, rtnmsg, null, null);
    }

    /**
     * Reads the stream line by line with the platform default charset and ends every line with a
     * newline, so any non-empty result ends with one. A read error returns whatever was read
     * before it, and the stream is closed in either case.
     */
    public String inputStreamToString(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer();

        String line = null;
        try {
            while((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }
}
