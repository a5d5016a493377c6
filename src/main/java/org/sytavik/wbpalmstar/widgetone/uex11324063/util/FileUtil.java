package org.sytavik.wbpalmstar.widgetone.uex11324063.util;

import java.io.File;

public class FileUtil {

	/**
	 * Size in KB of the file, or of all files under the directory; 0 when the path does not exist.
	 * The same unit as DisclosureDTO.fileSize, so the two are compared directly.
	 */
	public static double getAutoFileOrFilesSize(String path) {
		return getSize(new File(path)) / 1024.0;
	}

	private static long getSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					size += getSize(f);
				}
			}
			return size;
		}
		return file.length();
	}

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

}
