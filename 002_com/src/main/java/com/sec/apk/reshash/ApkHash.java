/*
 * Fingerprints an APK from its zip entry names and from the string pools of its binary manifest
 * and resource table. It also provides the little-endian chunk readers that ReadIcon uses.
 * calApkHash hashes each normalised entry name with MD5 and folds the bits into 64 signed
 * counters, simhash style, then pairs them with the strings from getApkStrings in an ApkHashInfo.
 * Distance.cosine can then compare two counter arrays.
 */
package com.sec.apk.reshash;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import com.sec.util.axml.ApkHashInfo;
import com.sec.util.hash.Md5Hash;

public class ApkHash {

	/** Resource-name simhash (64 counters over normalised entry names) plus the strings of getApkStrings. */
	public static ApkHashInfo calApkHash(String apkPath) throws IOException, ParserConfigurationException {
		// Counter i goes up by one for each name whose digest has bit i set and down by one
		// otherwise; if bit 0 is set for two of three names, v[0] ends at 1. Only the first 64 of
		// the 128 digest bits are used.
		int[] v = new int[64];
		ZipFile zip = new ZipFile(apkPath);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName().toLowerCase();
				// Directories and everything under META-INF are left out; lowercasing first makes
				// the test case-insensitive.
				if (name.endsWith("/") || name.startsWith("meta-inf/")) continue;
				// Reduces each name to its file name without the last extension, a trailing ".9"
				// or any remaining dots, so res/drawable-hdpi/ic.9.png and res/drawable/ic.png
				// both become "ic".
				name = name.substring(name.lastIndexOf('/') + 1).replaceAll("\\.[a-z0-9]+$", "")
						.replaceAll("\\.9$", "").replace(".", "");
				byte[] b = name.getBytes("UTF-8");
				BitSet h = Md5Hash.hash128(new java.io.ByteArrayInputStream(b), b.length);
				for (int i = 0; i < 64; i++) v[i] += h.get(i) ? 1 : -1;
			}
		} finally {
			zip.close();
		}
		return new ApkHashInfo(v, getApkStrings(apkPath));
	}

	/** Strings of the binary manifest's pool and of resources.arsc (values, type and key names). */
	public static List<String> getApkStrings(String apkPath) throws IOException, ParserConfigurationException {
		List<String> out = new ArrayList<String>();
		ZipFile zip = new ZipFile(apkPath);
		try {
			ByteBuffer man = read(zip, "AndroidManifest.xml");
			if (man != null) out.addAll(readStringPool(man, 8));
			ByteBuffer arsc = read(zip, "resources.arsc");
			if (arsc != null) {
				// Chunks start right after the table header, whose size is stored at offset 2.
				int p = arsc.getShort(2) & 0xffff;
				while (p + 8 <= arsc.limit()) {
					int type = arsc.getShort(p) & 0xffff, size = arsc.getInt(p + 4);
					if (type == 0x0001) {
						out.addAll(readStringPool(arsc, p));
					} else if (type == 0x0200) {
						// In a package chunk the offsets of the type-name pool and the key-name
						// pool are stored at 268 and 276, counted from the chunk start.
						out.addAll(readStringPool(arsc, p + arsc.getInt(p + 268)));
						out.addAll(readStringPool(arsc, p + arsc.getInt(p + 276)));
					}
					// A chunk size of 0 or less would never move p forward, so the walk stops
					// there.
					if (size <= 0) break;
					p += size;
				}
			}
		} finally {
			zip.close();
		}
		return out;
	}

	public static String hashToString(BitSet h) {
		StringBuilder sb = new StringBuilder();
		byte[] b = h.toByteArray();
		// Always prints 32 hex digits: BitSet.toByteArray drops trailing zero bytes, so missing
		// bytes print as 00, and bytes past the sixteenth are ignored.
		for (int i = 0; i < 16; i++) sb.append(String.format("%02x", i < b.length ? b[i] & 0xff : 0));
		return sb.toString();
	}

	/** Whole zip entry as a little-endian buffer, or null when absent. */
	public static ByteBuffer read(ZipFile zip, String name) throws IOException {
		ZipEntry e = zip.getEntry(name);
		if (e == null) return null;
		try (InputStream in = zip.getInputStream(e)) {
			// Little-endian order matches the binary resource formats, so the absolute getShort
			// and getInt calls in the readers read fields as stored.
			return ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	/** Strings of the ResStringPool chunk starting at off. */
	public static List<String> readStringPool(ByteBuffer b, int off) {
		List<String> out = new ArrayList<String>();
		// Returns an empty list when off does not start a string pool chunk (type 0x0001).
		if ((b.getShort(off) & 0xffff) != 0x0001) return out;
		int count = b.getInt(off + 8);
		// Flag 0x100 at offset 16 marks UTF-8 strings; otherwise the strings are UTF-16.
		boolean utf8 = (b.getInt(off + 16) & 0x100) != 0;
		int start = off + b.getInt(off + 20);
		for (int i = 0; i < count; i++) {
			// The data start at offset 20 is counted from the chunk, and each string's offset, in
			// the table at 28 + 4i, is counted from that data start.
			int p = start + b.getInt(off + 28 + i * 4);
			try {
				if (utf8) {
					// A UTF-8 entry first gives its length in UTF-16 units (one byte, or two if
					// the high bit is set), which is skipped. The byte length follows, read the
					// same way: bytes 0x81 0x05 mean 0x105, that is 261.
					p += (b.get(p) & 0x80) != 0 ? 2 : 1;
					int len = b.get(p) & 0xff;
					if ((len & 0x80) != 0) len = ((len & 0x7f) << 8) | (b.get(++p) & 0xff);
					p++;
					byte[] s = new byte[len];
					for (int k = 0; k < len; k++) s[k] = b.get(p + k);
					out.add(new String(s, "UTF-8"));
				} else {
					int len = b.getShort(p) & 0xffff;
					if ((len & 0x8000) != 0) {
						// A UTF-16 length above 0x7fff takes two 16-bit units, high part first.
						len = ((len & 0x7fff) << 16) | (b.getShort(p + 2) & 0xffff);
						p += 2;
					}
					p += 2;
					char[] s = new char[len];
					for (int k = 0; k < len; k++) s[k] = b.getChar(p + k * 2);
					out.add(new String(s));
				}
			} catch (Exception ex) {
				// A string that cannot be read is added as an empty string, so list positions
				// still match pool indexes, which ReadIcon relies on.
				out.add("");
			}
		}
		return out;
	}
}
