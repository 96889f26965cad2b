/*
 * Static helpers for the app: a lazily created folder under external storage, date conversion in
 * one fixed pattern, zip extraction and number parsing. The folder is cached in a static field
 * after the first successful lookup.
 */
package com.almenex.wuxitraffic.data;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppUtils {

	static File appDir = null;			// 应用程序根目录
	
	public static File getAppDir() {
		if (appDir != null) {
			return appDir;
		} else {
			String rootPath = Environment.getExternalStorageDirectory().getPath();
			String configDirPath = rootPath + File.separator + "wuxitraffic";
			appDir = new File(configDirPath);
			if (appDir.exists()) {
				return appDir;
			} else {
				// mkdir creates only the last level, so this needs the external storage root to
				// exist already.
				if (appDir.mkdir()) {
					return appDir;
				} else {
					// Clearing the cache on failure makes the next call try again instead of
					// returning a folder that does not exist.
					appDir = null;
					return null;
				}
			}
		}
	}
	
	/**
	 * 将int转换为String
	 */
	public static String intToString(int n) {
		return String.valueOf(n);
	}
	
	public static String formatDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}
	
	public static Date parseDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		// Text that does not match the pattern, such as text with no time part, yields null
		// instead of an exception.
		return sdf.parse(date, pos);
	}
	
	public static void unzip(String zipFilePath, String targetPath) throws IOException {
		try {
			InputStream in = new FileInputStream(zipFilePath);
			ZipInputStream zipin = new ZipInputStream(new BufferedInputStream(in));
			
			ZipEntry ze;
			while ((ze = zipin.getNextEntry()) != null) {
				int bufferSize = 4096;
				BufferedOutputStream dest = null;
				byte data[] = new byte[bufferSize];
				
				String entryName = ze.getName();
				// Entries whose name has a ".." segment, split on either slash, are skipped and
				// nothing is written for them: "a/../b" is skipped, but "a..b" is not.
				if (hasParentSegment(entryName)) {
					continue;
				}
				
				// targetPath is joined to the name without a separator, so it must end with one:
				// "out/" plus "x/y.txt" gives "out/x/y.txt".
				File tempFile = new File(targetPath + entryName);
				if (ze.isDirectory()) {
					tempFile.mkdirs();
					continue;
				}
				// Parent folders are created here too, because a zip may list a file with no
				// separate entry for its folder.
				File parentFile = new File(tempFile.getParent());
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				
				FileOutputStream fout = new FileOutputStream(tempFile);
				dest = new BufferedOutputStream(fout, bufferSize);
				
				int charToRead;
				// Copies at most 4096 bytes per read; read returns -1 at the end of the current
				// entry, not the end of the archive.
				while ((charToRead = zipin.read(data, 0, bufferSize)) != -1) {
					dest.write(data, 0, charToRead);
				}
				
				dest.flush();
				dest.close();
			}
			
			zipin.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	private static boolean hasParentSegment(String entryName) {
		for (String segment : entryName.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}
	
	public static int parseInt(String v) throws NumberFormatException {
		return Integer.parseInt(v);
	}
	
}
