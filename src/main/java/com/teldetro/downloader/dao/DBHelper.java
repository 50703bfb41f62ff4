/*
 * Opens the SQLite file download.db at schema version 1 and creates both tables on first open:
 * per-thread download ranges keyed by url, and finished tracks.
 */
package com.teldetro.downloader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * download_info keeps each running download's ranges; file_completed keeps the finished tracks.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column spelling compelete_size must match Dao's queries exactly.
		db.execSQL("create table download_info(_id integer primary key autoincrement, "
				+ "thread_id integer, start_pos integer, end_pos integer, "
				+ "compelete_size integer, url text)");
		db.execSQL("create table file_completed(_id integer primary key autoincrement, "
				+ "name text, singer text, link text, localpath text, source text)");
	}

	/**
	 * Empty, so raising the version would open the database without changing its tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
