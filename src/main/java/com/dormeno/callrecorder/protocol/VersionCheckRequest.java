/*
 * Asks the server for the current app version with a Volley POST to a URL supplied by the caller,
 * and reports the result through a ResponseListener. request stores the listener and queues a
 * request whose callbacks are this object. Each callback builds a ResponseMessage that carries
 * mTag, so setTag has to be called before the answer arrives.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckRequest implements Response.Listener<String>, Response.ErrorListener {
    private final String LOG_TAG = "VersionCheckRequest ";

    private Context mContext;
    private ResponseListener mListener;
    private String mUrl;
    private Object mTag;

    public VersionCheckRequest(final Context context) {
        this.mContext = context;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public void request(RequestQueue requestQueue, ResponseListener listener, final String url) {
        try {
            this.mListener = listener;
            mUrl = url;
            if(Global.Debug) {
                Log.d(Global.LOG_TAG, LOG_TAG + mUrl);
            }

            // getParams returns an empty map, so the POST goes out with an empty form body.
            StringRequest stringRequest = new  StringRequest(Request.Method.POST, mUrl, this, this) {
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                    return new HashMap<String,String>();
                }
            };
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(Global.Debug) {
            Log.d(Global.LOG_TAG, LOG_TAG + error);
        }

        // With no message, the text becomes the error's class name, plus the HTTP status when a
        // response did arrive.
        String msg = error.getMessage();
        if(msg == null) {
            msg = error.toString();
            final NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                msg += ": Response code " + networkResponse.statusCode;
            }
        }

        if(mListener != null) {
            mListener.listener(new ResponseMessage("NET", msg, null, mTag));
        }
    }

    @Override
    public void onResponse(String response) {
        if(Global.Debug) {
            Log.d(Global.LOG_TAG, LOG_TAG + response);
        }

        String rtncode;

        String strVersion = "";
        try {
            JSONObject rootObject = new JSONObject(response);
            if(Global.Debug) {
                Log.d(Global.LOG_TAG, rootObject.toString(4));
            }

            // Any rtncode is passed on as it is. The version object is optional and leaves
            // strVersion empty when absent, but a version object without ver throws, which turns
            // the code into NET.
            rtncode = rootObject.getString("rtncode");
            if(rootObject.has("version")) {
                JSONObject json = rootObject.getJSONObject("version");
                strVersion = json.getString("ver");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rtncode = "NET";
        }

        if(mListener != null) {
            // The version string goes in the data slot of ResponseMessage and is empty unless the
            // server sent one.
            mListener.listener(new ResponseMessage(rtncode, "", strVersion,  mTag));
        }
    }
}
