package com.example.investapp.util;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a file into the app's storage (PathUtils.getAppPath()).
 */
public class HttpDownloader {

	/**
	 * Saves url as dir/fileName under the app's storage: 0 when downloaded, 1 when that file is
	 * already there, -1 on failure.
	 */
	public int downloadAllFile(String url, String dir, String fileName) {
		File file = new File(new File(PathUtils.getAppPath(), dir), fileName);
		if (file.exists()) {
			return 1;
		}
		try {
			Utils.downloadFileIfNotExists(url, file);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return -1;
		}
	}
}
