/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes as lowercase hex.
 */
package app.util;

import app.text.StringUtils;

import java.security.MessageDigest;

public abstract class HashUtils {

    /**
     * 计算SHA-1摘要，返回十六进制字符串；失败时返回null<br/>
     */
    public static String sha1(String email) {
    	try {
    		// Input that StringUtils.isEmpty reports empty yields null before any hashing.
    		if (StringUtils.isEmpty(email)) {
    			return null;
    		}
    		MessageDigest instance = MessageDigest.getInstance("SHA-1");
    		byte[] updateValues = email.getBytes("UTF-8");
    		instance.update(updateValues);
    		byte[] hash = instance.digest();
    		StringBuilder sb = new StringBuilder();
    		for (int i = 0; i < hash.length; i++) {
    			// %02x treats a negative byte as unsigned, so -1 gives ff and 10 gives 0a; a
    			// 20-byte digest gives 40 characters.
    			sb.append(String.format("%02x", hash[i]));
    		}
    		return sb.toString();
    	} catch (Exception e) {
    		return null;
    	}
    }

}
