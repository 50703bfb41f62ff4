package com.teldetro.downloader.services;

import android.content.Context;

import com.teldetro.downloader.dao.Dao;
import com.teldetro.downloader.entity.DownloadInfo;
import com.teldetro.downloader.entity.LoadInfo;
import com.teldetro.downloader.media.Player;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads url into localfile in threadcount ranges, one thread each. The ranges and their
 * progress are saved in the Dao, so a paused download resumes where each range stopped.
 */
public class Downloader {
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private String source;
	private Dao dao;
	private ProcessDownLoading callback;
	/**
	 * The link the bytes come from: urlstr itself for "source_open", its redirect target else.
	 */
	private String directUrl;
	private List<DownloadInfo> infos;
	private List<Thread> threads = new ArrayList<Thread>();
	private volatile int state = INIT;

	/**
	 * what 1: length more bytes of url are written.
	 */
	public interface ProcessDownLoading {
		void onDownLoading(int what, String url, int length);
	}

	public Downloader(String urlstr, String localfile, int threadcount, String source,
			Context context, ProcessDownLoading callback) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.source = source;
		this.dao = Dao.getInstance(context);
		this.callback = callback;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * The first time, creates the file at the server's length and saves its ranges, the last
	 * range taking the rest; later, reads the saved ranges. Null when the length can't be had.
	 */
	public LoadInfo getDownloaderInfors() {
		// Paused threads end after their current chunk; their progress is saved by then.
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (directUrl == null) {
			directUrl = "source_open".equals(source) ? urlstr : Player.getDirectLink(urlstr);
		}
		infos = dao.getInfos(urlstr);
		if (infos.isEmpty()) {
			int fileSize = init();
			if (fileSize <= 0) {
				return null;
			}
			int range = fileSize / threadcount;
			for (int i = 0; i < threadcount; i++) {
				int end = i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1;
				infos.add(new DownloadInfo(i, i * range, end, 0));
			}
			dao.saveInfos(infos, urlstr);
		}
		int fileSize = 0;
		int complete = 0;
		for (DownloadInfo info : infos) {
			fileSize += info.getEndPos() - info.getStartPos() + 1;
			complete += info.getCompeleteSize();
		}
		return new LoadInfo(fileSize, complete);
	}

	private int init() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(directUrl).openConnection();
			connection.setConnectTimeout(5000);
			int fileSize = connection.getContentLength();
			connection.disconnect();
			File file = new File(localfile);
			file.getParentFile().mkdirs();
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			accessFile.setLength(fileSize);
			accessFile.close();
			return fileSize;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Starts one thread per unfinished range, after getDownloaderInfors.
	 */
	public void download() {
		if (infos == null || state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		threads.clear();
		for (DownloadInfo info : infos) {
			if (info.getCompeleteSize() <= info.getEndPos() - info.getStartPos()) {
				Thread thread = new DownloadThread(info);
				threads.add(thread);
				thread.start();
			}
		}
	}

	private class DownloadThread extends Thread {
		private DownloadInfo info;

		public DownloadThread(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			int complete = info.getCompeleteSize();
			int from = info.getStartPos() + complete;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(directUrl)
						.openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestProperty("Range", "bytes=" + from + "-" + info.getEndPos());
				RandomAccessFile file = new RandomAccessFile(localfile, "rwd");
				file.seek(from);
				InputStream is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				try {
					while ((length = is.read(buffer)) != -1) {
						file.write(buffer, 0, length);
						complete += length;
						dao.updataInfos(info.getThreadId(), complete, urlstr);
						callback.onDownLoading(1, urlstr, length);
						if (state != DOWNLOADING) {
							break;
						}
					}
				} finally {
					is.close();
					file.close();
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		state = PAUSE;
	}

	public void reset() {
		state = INIT;
	}

	/**
	 * Drops the saved ranges of url.
	 */
	public void delete(String url) {
		dao.delete(url);
	}
}
