/*
 * Plain file helpers. They read and write a whole file as UTF-8 text and add up the size of a file
 * or directory tree. The read and write helpers catch every exception, returning null or false.
 * BASE_FILE_PATH is fixed under external storage when the class loads.
 */
package com.sp.sdk.utils;

import android.os.Environment;

import com.sp.sdk.logic.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManagerUtils {

	/**
	 * Built once during class initialisation, so it does not change if storage is remounted later.
	 */
	public static final String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + Constant.SAVE_DIR;

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static String readFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			// The buffer is sized to the file's length at this point. The loop stops at end of
			// file, and only the bytes actually read are decoded, so a file that shrinks is still
			// handled.
			byte[] data = new byte[(int) new File(path).length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent directories are created first. If that fails, the FileOutputStream open
		// fails and the method returns false.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// Any existing content is replaced, not appended to.
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 文件或文件夹大小, sizeType: 1 B, 2 KB, 3 MB, 4 GB
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		// Divides by 1024 to the power sizeType - 1. For example, sizeType 3 on 3145728 bytes
		// gives 3145728 / 1048576 = 3.0 MB.
		return getSize(new File(path)) / Math.pow(1024, sizeType - 1);
	}

	private static long getSize(File file) {
		// Any path that is not a directory, including one that does not exist, returns
		// File.length, which is 0 for a missing file.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null when the directory cannot be read, and such a directory counts as
		// 0.
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
