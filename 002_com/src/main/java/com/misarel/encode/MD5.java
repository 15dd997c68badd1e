/*
 * Computes the MD5 of a file or stream as 32 lowercase hex digits, or null on any error. getMD5
 * closes the stream in its finally block, which is also how the stream opened by getFileMD5 gets
 * closed.
 */
package com.misarel.encode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

	public static String getFileMD5(File f) {
		try {
			return getMD5(new FileInputStream(f));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMD5(InputStream in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// %02x keeps leading zeros, so each of the 16 digest bytes gives exactly two
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
