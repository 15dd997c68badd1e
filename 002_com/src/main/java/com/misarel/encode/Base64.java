/*
 * Converts bytes to padded Base64 text and back, using the same 64-character alphabet in both
 * directions.
 */
package com.misarel.encode;

import java.io.ByteArrayOutputStream;

public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] encode(byte[] b) {
		StringBuilder sb = new StringBuilder((b.length + 2) / 3 * 4);
		// Each group of 3 bytes becomes 4 characters; a final single byte gives two characters
		// plus "==", e.g. 'M' (0x4D) gives "TQ==", and a final pair of bytes gives three
		// characters plus "=".
		for (int i = 0; i < b.length; i += 3) {
			int n = (b[i] & 0xff) << 16;
			if (i + 1 < b.length) n |= (b[i + 1] & 0xff) << 8;
			if (i + 2 < b.length) n |= b[i + 2] & 0xff;
			sb.append(ALPHABET.charAt((n >> 18) & 63)).append(ALPHABET.charAt((n >> 12) & 63));
			sb.append(i + 1 < b.length ? ALPHABET.charAt((n >> 6) & 63) : '=');
			sb.append(i + 2 < b.length ? ALPHABET.charAt(n & 63) : '=');
		}
		return sb.toString().getBytes();
	}

	public static byte[] decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0, bits = 0;
		for (int i = 0; i < s.length(); i++) {
			// Characters outside the alphabet are skipped rather than rejected. Each 8 bits
			// collected emit one byte, and the bits left over at the end are dropped.
			int v = ALPHABET.indexOf(s.charAt(i));
			if (v < 0) continue; // whitespace and padding
			n = (n << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write((n >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
