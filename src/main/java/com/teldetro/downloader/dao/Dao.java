/*
 * Wraps DBHelper with the SQL for both tables. Downloader saves, updates, reads and deletes
 * per-thread ranges keyed by url, while finished tracks are inserted and listed back as TrackInfo.
 * getInstance keeps one shared instance bound to the application context, so callers passing an
 * activity share one helper.
 */
package com.teldetro.downloader.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldetro.downloader.entity.DownloadInfo;
import com.teldetro.downloader.models.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The one access to the download database of the application.
 */
public class Dao {
	private static Dao dao;
	private Context context;
	private DBHelper dbHelper;

	private Dao(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}

	public static synchronized Dao getInstance(Context context) {
		// Only the application context is stored, so the shared instance holds no activity.
		Context app = context.getApplicationContext();
		// A new instance is built on the first call, or when the application context differs from
		// the stored one.
		if (dao == null || dao.context != app) {
			dao = new Dao(app);
		}
		return dao;
	}

	/**
	 * The saved ranges of url, in thread order; empty when it has none.
	 */
	public List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		// Rows are ordered by thread_id, so list index i is thread i, matching how Downloader
		// numbers its ranges.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select thread_id, start_pos, end_pos, compelete_size from download_info"
						+ " where url=? order by thread_id", new String[] {url});
		while (cursor.moveToNext()) {
			list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
					cursor.getInt(3)));
		}
		cursor.close();
		return list;
	}

	/**
	 * Each row is a separate insert, and earlier rows for url are not removed, so a second call
	 * would duplicate ranges. Downloader calls this only after getInfos came back empty.
	 */
	public void saveInfos(List<DownloadInfo> infos, String url) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		for (DownloadInfo info : infos) {
			database.execSQL("insert into download_info(thread_id, start_pos, end_pos,"
					+ " compelete_size, url) values (?,?,?,?,?)", new Object[] {info.getThreadId(),
					info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), url});
		}
	}

	/**
	 * Stores the absolute byte count done, not an increment, for the one row matching both thread
	 * and url.
	 */
	public void updataInfos(int threadId, int compeleteSize, String url) {
		dbHelper.getWritableDatabase().execSQL("update download_info set compelete_size=?"
				+ " where thread_id=? and url=?", new Object[] {compeleteSize, threadId, url});
	}

	/**
	 * Clears only download_info; rows in file_completed stay.
	 */
	public void delete(String url) {
		dbHelper.getWritableDatabase().execSQL("delete from download_info where url=?",
				new Object[] {url});
	}

	public void saveInfosFileCompleted(TrackInfo track) {
		dbHelper.getWritableDatabase().execSQL("insert into file_completed(name, singer, link,"
				+ " localpath, source) values (?,?,?,?,?)", new Object[] {track.getTrack_name(),
				track.getSinger(), track.getTrack_link(), track.getLocalpath(), track.getSource()});
	}

	public List<TrackInfo> getAllFileInfo() {
		List<TrackInfo> list = new ArrayList<TrackInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select name, singer, link, localpath, source from file_completed", null);
		while (cursor.moveToNext()) {
			TrackInfo track = new TrackInfo();
			track.setTrack_name(cursor.getString(0));
			track.setSinger(cursor.getString(1));
			track.setTrack_link(cursor.getString(2));
			track.setLocalPath(cursor.getString(3));
			track.setSource(cursor.getString(4));
			// Status is not stored but set here, so every row read back counts as completed.
			track.setStatus("completed");
			list.add(track);
		}
		cursor.close();
		return list;
	}
}
