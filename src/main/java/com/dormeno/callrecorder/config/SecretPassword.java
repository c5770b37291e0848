package com.dormeno.callrecorder.config;

import android.content.Context;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecretPassword {
	/**
	 * Turns the stored password bytes (AES with a 128-bit key made from the package name) back
	 * into the password; "" when there is none or it can't be decrypted.
	 */
	public static String decryptPassword(Context context, byte[] encrypted) {
		if (encrypted == null || encrypted.length == 0) {
			return "";
		}
		try {
			// The 16-byte MD5 of the package name serves as the AES-128 key. It is the same on
			// every install of this package.
			byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			// A wrong key or bad padding throws, and that also ends as "".
			return new String(cipher.doFinal(encrypted), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
