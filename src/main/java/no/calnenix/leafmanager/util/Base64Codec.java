package no.calnenix.leafmanager.util;

import android.util.Base64;

/**
 * Base64 of byte arrays, without line breaks, for values kept in SharedPreferences.
 */
public class Base64Codec {
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
