/*
 * Lets Volley load local files as if they were HTTP responses: URLs starting with "file" are
 * answered from disk with a synthetic 200 OK, and every other URL goes to the Apache HttpClient
 * stack.
 */
package com.dormeno.callrecorder.volley;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

public class FileHttpClientStack extends HttpClientStack {

	public FileHttpClientStack(HttpClient client) {
		super(client);
	}

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {

		if (request.getUrl().startsWith("file")) {
			HttpResponse response = new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), 200, "OK");

			File file = new File(Uri.parse(request.getUrl()).getPath());
			FileInputStream fileInputStream = new FileInputStream(file);
			int length = (int) file.length();

			response.setEntity(new InputStreamEntity(fileInputStream, length));
			return response;
		} else {
			return super.performRequest(request, additionalHeaders);
		}
	}

}
