/*
 * Drains an input stream into a String line by line, decoding with the platform default charset
 * and closing the stream afterward. A read error returns whatever was read before it.
 */
package com.dormeno.callrecorder.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HttpUtils {
	public static String toString(InputStream is) {
		InputStreamReader streamReader = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(streamReader);
		StringBuffer buf = new StringBuffer();

		String responseStr;
		try {
			while ((responseStr = reader.readLine()) != null) {
				// Every line, the last included, gets "\n", so "a\r\nb" becomes "a\nb\n".
				buf.append(responseStr + "\n");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}
}
