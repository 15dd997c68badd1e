/*
 * Finds an APK's application icon by parsing the binary manifest and resources.arsc with ApkHash's
 * readers, then copies that zip entry to a file. getIconPath takes the icon reference from the
 * application element, looks the id up in every configuration of its type, and follows references
 * until it reaches a file path.
 */
package com.misarel.av.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.sec.apk.reshash.ApkHash;

public class ReadIcon {

	/**
	 * Copies the APK's application icon (the bitmap of highest density, as aapt's
	 * application-icon lines list it) to outPngPath. False for XML-only icons or on error.
	 */
	public static boolean getIconFromApk2Path2(String apkPath, String outPngPath, String workDir) {
		// Declared outside the try so the finally block can close the archive on every path, early
		// returns included.
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			String path = getIconPath(zip);
			if (path == null) return false;
			ZipEntry e = zip.getEntry(path);
			if (e == null) return false;
			InputStream in = zip.getInputStream(e);
			FileOutputStream out = new FileOutputStream(outPngPath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (zip != null) zip.close();
			} catch (Exception e) {
			}
		}
	}

	static String getIconPath(ZipFile zip) throws Exception {
		ByteBuffer man = ApkHash.read(zip, "AndroidManifest.xml");
		ByteBuffer arsc = ApkHash.read(zip, "resources.arsc");
		if (man == null || arsc == null) return null;
		// Reads the manifest's string pool, which follows the 8-byte file header; element and
		// attribute names below are indexes into this list.
		List<String> mstr = ApkHash.readStringPool(man, 8);
		int id = 0;
		// Walks the top-level XML chunks using each chunk's size at offset 4, and stops after the
		// element that produced a nonzero id.
		for (int p = 8; p + 8 <= man.limit() && id == 0; p += man.getInt(p + 4)) {
			// 0x0102 marks a start-element chunk; its name index is at offset 20, and its
			// attribute start, size and count are at 24, 26 and 28.
			if ((man.getShort(p) & 0xffff) != 0x0102) continue;
			if (!"application".equals(mstr.get(man.getInt(p + 20)))) continue;
			int at = p + 16 + (man.getShort(p + 24) & 0xffff);
			int asz = man.getShort(p + 26) & 0xffff, cnt = man.getShort(p + 28) & 0xffff;
			for (int i = 0; i < cnt; i++) {
				int a = at + i * asz;
				// In each attribute the value type is at +15 and the data at +16; only type 0x01,
				// a reference, gives an id, so a literal icon value is ignored.
				if ("icon".equals(mstr.get(man.getInt(a + 4))) && man.get(a + 15) == 0x01) id = man.getInt(a + 16);
			}
		}
		// Each pass resolves one id; a reference found in the table becomes the next id, and the
		// five-pass cap ends reference cycles.
		for (int depth = 0; id != 0 && depth < 5; depth++) {
			String best = null;
			int bestDensity = -1, ref = 0;
			List<String> gstr = ApkHash.readStringPool(arsc, arsc.getShort(2) & 0xffff);
			for (int p = arsc.getShort(2) & 0xffff; p + 8 <= arsc.limit(); p += arsc.getInt(p + 4)) {
				// Keeps only package chunks (0x0200) whose id equals the top byte of the resource
				// id, e.g. 0x7f for 0x7f020001.
				if ((arsc.getShort(p) & 0xffff) != 0x0200 || arsc.getInt(p + 8) != (id >>> 24)) continue;
				int end = p + arsc.getInt(p + 4);
				for (int t = p + (arsc.getShort(p + 2) & 0xffff); t + 8 <= end; t += arsc.getInt(t + 4)) {
					// Inside the package, takes type chunks (0x0201) for the id's second byte,
					// 0x02 in the example; each chunk holds one configuration of that type.
					if ((arsc.getShort(t) & 0xffff) != 0x0201 || (arsc.get(t + 8) & 0xff) != ((id >> 16) & 0xff)) continue;
					int idx = id & 0xffff;
					// The entry index is the low 16 bits, 1 in the example, and must be below the
					// chunk's entry count; sparse chunks (flag 0x01 at offset 9) are skipped.
					if (idx >= arsc.getInt(t + 12) || (arsc.get(t + 9) & 0x01) != 0) continue;
					// Reads the entry's offset from the table that follows the chunk header; -1
					// means this configuration has no value for the id.
					int eo = arsc.getInt(t + (arsc.getShort(t + 2) & 0xffff) + idx * 4);
					if (eo == -1) continue;
					int e = t + arsc.getInt(t + 16) + eo;
					// Complex entries (flag 0x0001) hold a map rather than one value and are
					// skipped.
					if ((arsc.getShort(e + 2) & 0x0001) != 0) continue;
					int vtype = arsc.get(e + 8 + 3) & 0xff, data = arsc.getInt(e + 8 + 4);
					// Density is read 14 bytes into the configuration, which starts at offset 20;
					// 0xfffe and 0xffff are counted as 0.
					int density = arsc.getShort(t + 20 + 14) & 0xffff;
					if (density >= 0xfffe) density = 0;
					if (vtype == 0x01) {
						ref = data;
					} else if (vtype == 0x03) {
						String s = gstr.get(data);
						// Keeps the densest path that is not XML: of entries at densities 160 and
						// 480 the 480 one wins, a density-0 default still beats the initial -1,
						// and on a tie the first one stays.
						if (!s.endsWith(".xml") && density > bestDensity) {
							best = s;
							bestDensity = density;
						}
					}
				}
			}
			if (best != null) return best;
			// With no file path found, follows the last reference seen; if there was none, ref is
			// 0, the loop ends and null is returned.
			id = ref;
		}
		return null;
	}
}
