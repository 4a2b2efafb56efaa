/*
 * MD5 helpers that produce lowercase hexadecimal digests of byte arrays, UTF-8 strings, files and
 * streams. The string, file and stream variants hash through MessageDigest and render with toHex,
 * which maps each byte to two characters through the shared hexDigits table; md5Hex uses its own
 * equivalent loop. Other failures print a stack trace and return null, but I/O errors from file
 * and stream hashing propagate to the caller.
 */
package com.alibaba.mobile.security.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils2 {

	/**
	 * Index i holds the character for nibble value i, so 0xa maps to 'a'.
	 */
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String md5Hex(byte[] data) {
		String string = null;

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(data);

			byte digest[] = messageDigest.digest();
			char c[] = new char[32];
			// An MD5 digest is 16 bytes, giving 32 characters, high nibble first, e.g. byte 0x3C
			// becomes "3c"; the mask keeps negative bytes in range 0 to 15.
			for (int i = 0, k = 0; i < 16; i++) {
				byte byte0 = digest[i];
				c[k++] = (hexDigits[(byte0 >>> 4) & 0xf]);
				c[k++] = (hexDigits[byte0 & 0xf]);
			}

			string = new String(c);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}

	public static byte[] md5Bytes(String string) {
		byte digest[] = null;

		// Null or empty input returns null rather than a digest, so md5HexOfString("") is also
		// null.
		if (string != null && !string.isEmpty()) {
			MessageDigest messagedigest = null;
			try {
				messagedigest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			if (messagedigest != null) {
				try {
					messagedigest.update(string.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			if (messagedigest != null) {
				digest = messagedigest.digest();
			}
		}

		return digest;
	}

	public static String md5HexOfString(String string) {
		byte[] bytes = md5Bytes(string);
		return bytes == null ? null : toHex(bytes);
	}

	public static String md5OfFile(File file) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);

			return md5OfStream(fis);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String md5OfStream(InputStream iis) throws IOException {
		byte msgDigest[] = null;

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		byte[] buffer = new byte[4096];
		int count = 0;
		// Reads 4096-byte chunks until end of stream, then closes the stream itself, so callers
		// must not reuse it.
		while ((count = iis.read(buffer)) > 0) {
			md.update(buffer, 0, count);
		}
		iis.close();
		msgDigest = md.digest();

		return toHex(msgDigest);
	}

	public static String toHex(byte byteData[]) {
		return toHexRange(byteData, 0, byteData.length);
	}

	/**
	 * Encodes byteData[start] through byteData[start + length - 1]; bounds outside the array throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String toHexRange(byte byteData[], int start, int length) {
		StringBuffer sbRet = new StringBuffer(2 * length);
		for (int i = start; i < start + length; i++)
			appendHexByte(byteData[i], sbRet);

		return sbRet.toString();
	}

	private static void appendHexByte(byte bt, StringBuffer sb) {
		// The byte is promoted to int and masked to 0 to 240 before shifting, so negative bytes
		// still give an index from 0 to 15.
		char c1 = hexDigits[(bt & 0xf0) >> 4];
		char c0 = hexDigits[bt & 0xf];
		sb.append(c1);
		sb.append(c0);
	}
}
