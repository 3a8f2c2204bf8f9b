package cn.ixlenia.app.util;

import android.os.Environment;

import java.io.File;

import cn.ixlenia.app.BaseApp;

/**
 * 文件工具类
 */
public class FileUtil {
	/**
	 * Disc cache of the image loader: BaseApp.FILE_SHOP_PIC_DIR on external storage, the same
	 * directory Setting measures and clears.
	 */
	public static final String FILE_SHOP_PIC_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + BaseApp.FILE_SHOP_PIC_DIR;

	private FileUtil() {
	}

	/**
	 * Size in bytes of a file, or of everything under a directory; 0 when it does not exist.
	 */
	public static long GetFileLength(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += GetFileLength(child);
			}
		}
		return size;
	}

	/**
	 * Deletes a file, or a directory with everything under it.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Extension of the file name in path without the dot ("jpg"), or "" when it has none.
	 */
	public static String getFileFormat(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
