/*
 * Thin wrappers over Apache HttpClient for GET, form-encoded POST and multipart POST. Each call
 * builds a new DefaultHttpClient, adds a Cookie header only when its cookie argument is non-null,
 * and logs the URL when Global.Debug is set. It returns the raw HttpResponse, leaving the caller
 * to read the entity, for example with HttpUtils.toString. The static cookie holds a session value
 * for callers to pass back in; the request methods never read it themselves.
 */
package com.dormeno.callrecorder.http;

import android.util.Log;

import com.dormeno.callrecorder.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequest {
    private final String LOG_TAG = "HttpRequest";
    /**
     * Shared across all instances; set and read only through the two static accessors.
     */
    private static String cookie;
    
    public static void setCookie(String cookie) {
        HttpRequest.cookie = cookie;
    }
    
    public static String getCookie() {
        return cookie;
    }

    public HttpResponse getHttpRequest(String url, String cookie)
            throws Exception {
        if (Global.Debug)
            Log.d(LOG_TAG, "getHttpRequest:" + url);
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        if (cookie != null) {
            get.setHeader("Cookie", cookie);
        }
        return client.execute(get);
    }

    public HttpResponse postHttpRequest(String url, List<NameValuePair> params,
            String cookie) throws Exception {
        if (Global.Debug)
            Log.d(LOG_TAG, "postHttpRequest:" + url);
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        if (cookie != null) {
            post.setHeader("Cookie", cookie);
        }
        // Parameters are encoded as application/x-www-form-urlencoded in UTF-8, in list order.
        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
        post.setEntity(ent);
        return client.execute(post);
    }

    /**
     * Sends a single file part under the form field given by name.
     */
    public HttpResponse multipartHttpRequest(String url, File file, String name, String cookie)
            throws Exception {
        if (Global.Debug)
            Log.d(LOG_TAG, "multipartHttpRequest:" + url);
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        if (cookie != null) {
            post.setHeader("Cookie", cookie);
        }
        FileBody bin = new FileBody(file);
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        reqEntity.addPart(name, bin);
        post.setEntity(reqEntity);
        return client.execute(post);
    }
    
    /**
     * An inner, non-static class, so instances are created through an HttpRequest object, for
     * example request.new MultiPartContents("audio", body).
     */
    public class MultiPartContents {
        public String name;
        public ContentBody body;
        
        public MultiPartContents(String name, ContentBody body) {
            this.name = name;
            this.body = body;
        }
    }
    
    public HttpResponse multipartHttpRequest(String url, ArrayList<MultiPartContents> contentBodys, String cookie)
            throws Exception {
        if (Global.Debug)
            Log.d(LOG_TAG, "multipartHttpRequest:" + url);
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        if (cookie != null) {
            post.setHeader("Cookie", cookie);
        }
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        // Parts are added in list order, and a repeated name yields repeated fields rather than a
        // replacement.
        for (int i=0;i<contentBodys.size();i++) {
            reqEntity.addPart(contentBodys.get(i).name, contentBodys.get(i).body);
        }

        post.setEntity(reqEntity);
        return client.execute(post);
    }

}
