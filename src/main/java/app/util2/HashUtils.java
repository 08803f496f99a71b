/*
 * Computes MD5 digests and renders bytes as uppercase hex. md5Hex chains the two and returns null
 * if the input is null or MD5 is unavailable.
 */
package app.util2;

import android.util.Log;

import java.security.MessageDigest;

public abstract class HashUtils {

	public static byte[] md5(byte[] data) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			Log.e("Utils", "MD5 failed: ", e);
		}

		if (null != digest) {
			return digest.digest(data);
		} else {
			return null;
		}
	}

	public static String toHex(byte[] data) {
		if (null == data) {
			return null;
		}
		final String HEX_SRC = "0123456789ABCDEF";
		StringBuilder hexString = new StringBuilder(data.length << 1);
		for (int i = 0; i < data.length; ++i) {
			byte nHex = data[i];
			// Masking with 0x0F undoes sign extension: byte -1 gives index 15 for both nibbles and
			// prints "FF", while 0x1A prints "1A".
			hexString.append((HEX_SRC.charAt((nHex >> 4) & 0x0F)));
			hexString.append((HEX_SRC.charAt(nHex & 0x0F)));
		}
		return hexString.toString();
	}

	public static String md5Hex(String src) {
		if (null == src) {
			return null;
		}

		// getBytes uses the platform default charset.
		return toHex(md5(src.getBytes()));
	}
}
