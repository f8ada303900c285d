package com.example.investapp.util;

import com.example.investapp.base.App;

import java.io.File;

/**
 * The app's folders. Every folder path ends in a separator and is created when asked for.
 */
public class PathUtils {

	private static String checkAndMkdirs(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * The app's own folder on external storage, or in internal storage when there is none.
	 */
	public static String getAppPath() {
		File dir = App.ctx.getExternalFilesDir(null);
		if (dir == null) {
			dir = App.ctx.getFilesDir();
		}
		return checkAndMkdirs(dir);
	}

	public static String getAvatarDir() {
		return checkAndMkdirs(new File(getAppPath() + "avatar"));
	}

	// 裁剪头像时的临时文件
	public static String getAvatarTmpPath() {
		return getAvatarDir() + "avatar_tmp";
	}
}
