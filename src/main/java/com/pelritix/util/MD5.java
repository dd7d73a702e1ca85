/*
 * MD5 digest of a string's UTF-8 bytes, returned as lowercase hex. A length of 16 gives the middle
 * 16 characters, and any other value gives all 32.
 */
package com.pelritix.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {
	// 32位小写十六进制；16时取中间16位
	public static String execute(String str, int length) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0 to 255, so -1 prints as "ff" and
				// every byte yields exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			String result = sb.toString();
			// substring(8, 24) keeps characters 8 to 23 of the 32, which is 16 characters.
			return length == 16 ? result.substring(8, 24) : result;
		} catch (Exception e) {
			// A checked digest or encoding exception is wrapped unchecked. A null str fails inside
			// the try block too, so it surfaces as this RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
