/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as a 32-character
 * lowercase hex string, rethrowing a missing-algorithm error unchecked.
 */
package com.ali.money.shield.alicleanerlib.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	
	public static String md5(String content){
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			byte[] bytes = md5.digest(content.getBytes(Charset.forName("UTF-8")));
			return toHex(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static String toHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder();
		for (byte b : bytes) {
			// Pads values below 0x10 with a leading zero so every byte yields two digits, e.g.
			// 0x0a becomes "0a".
			ret.append((b & 0xff) < 0x10 ? "0" : "");
			ret.append(Integer.toHexString(b & 0xff));
		}
		return ret.toString();
    }
}
