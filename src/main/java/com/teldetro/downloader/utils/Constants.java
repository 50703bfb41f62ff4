package com.teldetro.downloader.utils;

import android.os.Environment;

public class Constants {
	/**
	 * Backup search; %s takes the keyword already encoded by the caller.
	 */
	public static final String BACKUP_BASE_LINK = "http://mp3.zing.vn/api/search?q=%s";
	/**
	 * Downloads go here, as DEFAULT_FOLDER + name + ".mp3".
	 */
	public static final String DEFAULT_FOLDER = Environment.getExternalStorageDirectory()
			.getPath() + "/Downloader/";
}
