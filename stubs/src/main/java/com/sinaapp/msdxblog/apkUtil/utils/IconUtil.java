// Stand-in for com.sinaapp.msdxblog.apkUtil.utils.IconUtil (the outside "apkUtil" library): copies a zip entry to a file.
package com.sinaapp.msdxblog.apkUtil.utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IconUtil {

	public static void extractFileFromApk(String apkPath, String entryName, String outPath) throws IOException {
		ZipFile zip = new ZipFile(apkPath);
		try {
			ZipEntry e = entryName == null ? null : zip.getEntry(entryName);
			if (e == null) throw new FileNotFoundException(entryName + " in " + apkPath);
			InputStream in = zip.getInputStream(e);
			OutputStream out = new FileOutputStream(outPath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			out.close();
			in.close();
		} finally {
			zip.close();
		}
	}
}
