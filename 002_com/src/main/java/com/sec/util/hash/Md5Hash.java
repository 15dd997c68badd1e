package com.sec.util.hash;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;

public class Md5Hash {

	/** MD5 of exactly len bytes read from in, as a 128-bit set (bit i = bit i of the digest, LSB first per byte). */
	public static BitSet hash128(InputStream in, long len) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		byte[] buf = new byte[8192];
		while (len > 0) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, len));
			if (n < 0) throw new EOFException();
			md.update(buf, 0, n);
			len -= n;
		}
		return BitSet.valueOf(md.digest());
	}
}
