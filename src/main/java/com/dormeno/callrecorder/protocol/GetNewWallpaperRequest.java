/*
 * Fetches the newest wallpaper list from the server with a Volley POST and passes the outcome to a
 * ResponseListener. request stores the listener, builds the full URL and queues a form request
 * carrying the caller's sequence number. Volley then calls back into onResponse or onErrorResponse
 * on this same object. Each callback wraps its result in a ResponseMessage that carries mTag, so
 * setTag has to be called before the response arrives for the tag to reach the listener. A
 * successful answer is turned into WallpaperInfomation objects by parse; every other outcome
 * reaches the listener with a null list.
 */
package com.dormeno.callrecorder.protocol;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dormeno.callrecorder.Global;
import com.dormeno.callrecorder.info.WallpaperInfomation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewWallpaperRequest implements Response.Listener<String>, Response.ErrorListener {
    private final String LOG_TAG = "GetNewWallpaperRequest ";

    private Context mContext;
    private ResponseListener mListener;
    private String mUrl;
    /**
     * Opaque value echoed back in each ResponseMessage this object sends; it is read when a
     * callback runs, not when request is called.
     */
    private Object mTag;

    public GetNewWallpaperRequest(final Context context) {
        this.mContext = context;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * latestSeqNum is sent as the form field seq, so for 42 the POST body is seq=42. The listener
     * is kept in a field, so reusing one instance for a second request before the first answers
     * sends both answers to the newer listener.
     */
    public void request(RequestQueue requestQueue, ResponseListener listener, final int latestSeqNum) {
        try {
            this.mListener = listener;
            this.mUrl = ServerUrl.SERVER_URL + ServerUrl.NEW_WALLPAPER_PATH;
            if(Global.Debug) {
                Log.d(Global.LOG_TAG, LOG_TAG + mUrl);
            }

            // Passing this twice makes the object both the success and the error listener;
            // getParams is overridden because Volley encodes that map as the form body of a POST.
            StringRequest stringRequest = new  StringRequest(Request.Method.POST, mUrl, this, this) {
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                    Map<String,String> param = new HashMap<String,String>();
                    param.put("seq", String.valueOf(latestSeqNum));
                    return param;
                }
            };
            requestQueue.add(stringRequest);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (Global.Debug) {
            Log.d(Global.LOG_TAG, LOG_TAG + error);
        }

        // Volley errors often carry no message; the text then falls back to the error's class name
        // plus the HTTP status, so a 500 from the server yields com.android.volley.ServerError:
        // Response code 500.
        String msg = error.getMessage();
        if(msg == null) {
            msg = error.toString();
            final NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                msg += ": Response code " + networkResponse.statusCode;
            }
        }

        if(mListener != null) {
            // Network failures are reported with code NET and no data, the same code used below
            // when the body is not valid JSON.
            mListener.listener(new ResponseMessage("NET", msg, null, mTag));
        }
    }

    @Override
    public void onResponse(String response) {
        if(Global.Debug) {
            Log.d(Global.LOG_TAG, LOG_TAG + response);
        }

        // NET is the default so that a body that fails to parse is reported like a network error,
        // with an empty message.
        String rtncode = "NET";
        String rtnmsg = "";
        List<WallpaperInfomation> wallpaperInfomations = null;
        try {
            JSONObject rootObject = new JSONObject(response);
            if(Global.Debug) {
                Log.d(Global.LOG_TAG, rootObject.toString(4));
            }

            // Only rtncode 00 leads to parsing; any other code is passed through unchanged with a
            // null list.
            rtncode = (String) rootObject.get("rtncode");
            if("00".equals(rtncode)) {
                wallpaperInfomations = parse(rootObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            rtncode = "NET";
        }

        if(mListener != null) {
            mListener.listener(new ResponseMessage(rtncode, rtnmsg, wallpaperInfomations, mTag));
        }
    }

    /**
     * Every item must carry all thirty keys read below: getString and getInt throw when a key is
     * missing, and getInt also throws for a value it cannot read as a number.
     */
    private List<WallpaperInfomation> parse(JSONObject rootObject) throws JSONException {
        ArrayList<WallpaperInfomation> wallpaperInfomations = new ArrayList<>();
        // An empty list array yields an empty, non-null list; a missing list key throws.
        JSONArray jsonArray = rootObject.getJSONArray("list");
        int size = jsonArray.length();

        for(int i = 0;  i < size; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            String author = object.getString("author");
            String authornum = object.getString("authornum");
            String bigsrc = object.getString("bigsrc");
            String cate = object.getString("cate");
            String catenm = object.getString("catenm");
            int clickcnt = object.getInt("clickcnt");
            int commentcnt = object.getInt("commentcnt");
            String contents = object.getString("contents");
            String delyn = object.getString("delyn");
            int downloadcnt = object.getInt("downloadcnt");
            String email = object.getString("email");
            String homepage = object.getString("homepage");
            String introduction = object.getString("introduction");
            int keynum = object.getInt("keynum");
            String keyword = object.getString("keyword");
            String license = object.getString("license");
            String licensenm = object.getString("licensenm");
            int likeitcnt = object.getInt("likeitcnt");
            int limitfirst = object.getInt("limitfirst");
            int limitlast = object.getInt("limitlast");
            String linkurl = object.getString("linkurl");
            String midsrc = object.getString("midsrc");
            String name = object.getString("name");
            String nicknm = object.getString("nicknm");
            String nicksrc = object.getString("nicksrc");
            int seq = object.getInt("seq");
            String smallsrc = object.getString("smallsrc");
            String statuscd = object.getString("statuscd");
            String title = object.getString("title");
            String userip = object.getString("userip");

            WallpaperInfomation wallpaperInfomation = new WallpaperInfomation();
            wallpaperInfomation.setAuthor(author);
            wallpaperInfomation.setAuthornum(authornum);
            wallpaperInfomation.setBigsrc(bigsrc);
            wallpaperInfomation.setCate(cate);
            wallpaperInfomation.setCatenm(catenm);
            wallpaperInfomation.setClickcnt(clickcnt);
            wallpaperInfomation.setCommentcnt(commentcnt);
            wallpaperInfomation.setContents(contents);
            wallpaperInfomation.setDelyn(delyn);
            wallpaperInfomation.setDownloadcnt(downloadcnt);
            wallpaperInfomation.setEmail(email);
            wallpaperInfomation.setHomepage(homepage);
            wallpaperInfomation.setIntroduction(introduction);
            wallpaperInfomation.setKeynum(keynum);
            wallpaperInfomation.setKeyword(keyword);
            wallpaperInfomation.setLicense(license);
            wallpaperInfomation.setLicensenm(licensenm);
            wallpaperInfomation.setLikeitcnt(likeitcnt);
            wallpaperInfomation.setLimitfirst(limitfirst);
            wallpaperInfomation.setLimitlast(limitlast);
            wallpaperInfomation.setLinkurl(linkurl);
            wallpaperInfomation.setMidsrc(midsrc);
            wallpaperInfomation.setName(name);
            wallpaperInfomation.setNicknm(nicknm);
            wallpaperInfomation.setNicksrc(nicksrc);
            wallpaperInfomation.setSeq(seq);
            wallpaperInfomation.setSmallsrc(smallsrc);
            wallpaperInfomation.setStatuscd(statuscd);
            wallpaperInfomation.setTitle(title);
            wallpaperInfomation.setUserip(userip);

            // Items keep the order in which the server sent them.
            wallpaperInfomations.add(wallpaperInfomation);
        }

        return wallpaperInfomations;
    }
}
