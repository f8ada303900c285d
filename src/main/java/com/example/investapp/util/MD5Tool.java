/*
 * Hashes strings with MD5 and returns the hex digest. MD5 and UTF-8 are always present on Java
 * platforms, so the checked exceptions are rewrapped unchecked.
 */
package com.example.investapp.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tool {

	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes (32 characters).
	 */
	public static String getMd5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns the signed byte into 0–255, so -1 prints as ff; %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
