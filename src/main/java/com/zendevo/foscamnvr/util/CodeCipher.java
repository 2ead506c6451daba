package com.zendevo.foscamnvr.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encoding of stored user names, passwords and macs (database, settings, cloud device password):
 * Base64 of the UTF-8 bytes. Deterministic, so encoded values can be matched in SQL.
 */
public class CodeCipher {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String s) {
		if (s == null) {
			return null;
		}
		return Base64.encodeToString(s.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decrypt(String s) {
		if (s == null) {
			return null;
		}
		return new String(Base64.decode(s, Base64.NO_WRAP), UTF8);
	}
}
