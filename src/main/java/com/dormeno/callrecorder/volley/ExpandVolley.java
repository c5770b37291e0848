package com.dormeno.callrecorder.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

public class ExpandVolley {
	/**
	 * A started request queue whose network goes through the given stack.
	 */
	public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
		// Volley.newRequestQueue starts the queue's dispatchers before it returns.
		return Volley.newRequestQueue(context, stack);
	}
}
