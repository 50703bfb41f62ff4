/*
 * Runs a track search off the main thread and reports through NetworkAsyncCallback. work()
 * executes the task with the stored keyword, then calls onStart. doInBackground gets the engine
 * from Utility, wraps it in TrackAction and searches, keeping any thrown exception in field e.
 * onPostExecute then calls onSuccess with a non-null list or onFailed with that exception. As an
 * AsyncTask, each instance can be executed only once.
 */
package com.teldetro.downloader.services;

import android.content.Context;
import android.os.AsyncTask;

import com.teldetro.downloader.models.TrackInfo;
import com.teldetro.downloader.utils.Utility;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class Mp3Service extends AsyncTask<String, Void, List<TrackInfo>> {
	/**
	 * Written on the background thread and read in onPostExecute; stays null if the search returns
	 * null without throwing.
	 */
	Exception e;
	private String keyword;
	private NetworkAsyncCallback<List<TrackInfo>> callback;
	private Context mContext;
	private TrackAction trackAction;

	public interface NetworkAsyncCallback<T> {
		void onStart(String keyword);

		void onFailed(String keyword, Exception e);

		void onSuccess(String keyword, T result);
	}

	/*--------------------------------------------------------------------
	 * Constructor & overrides
	 --------------------------------------------------------------------*/
	public Mp3Service(Context context, String keyword,
			NetworkAsyncCallback<List<TrackInfo>> networkAsyncCallback) {
		this.setCallback(networkAsyncCallback);
		this.setKeyword(keyword);
		this.setContext(context);

	}

	@Override
	protected List<TrackInfo> doInBackground(String... params) {
		List<TrackInfo> lsResults = null;

		try {
			trackAction = new TrackAction(Utility.getSearchEngine());
			// params[0] is the keyword that work() passed to execute.
			lsResults = trackAction.searchTracks(params[0]);

		} catch (ClientProtocolException e) {
			this.e = e;
			lsResults = null;
		} catch (IOException e) {
			this.e = e;
			lsResults = null;

		} catch (Exception e) {
			this.e = e;
			lsResults = null;
		}

		return lsResults;
	}

	@Override
	protected void onPostExecute(List<TrackInfo> mResult) {
		// A null list goes to onFailed; an empty list is treated as success.
		if (mResult != null && !mResult.equals("")) {
			if (getCallback() != null) {
				getCallback().onSuccess(keyword, mResult);
			}
		} else {
			if (getCallback() != null) {
				getCallback().onFailed(keyword, e);
			}
		}
	}

	/*--------------------------------------------------------------------
	 * Methods & functions - Public
	 --------------------------------------------------------------------*/
	public void work() {

		// The task is queued before onStart fires; when work() runs on the main thread,
		// onPostExecute is posted to that same thread and so runs after onStart.
		execute(getKeyword());
		// notify listener onStart

		if (getCallback() != null) {
			getCallback().onStart(keyword);
		}
	}

	public NetworkAsyncCallback<List<TrackInfo>> getCallback() {
		return callback;
	}

	public void setCallback(
			NetworkAsyncCallback<List<TrackInfo>> networkAsyncCallback) {
		this.callback = networkAsyncCallback;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	private void setContext(Context context) {
		this.mContext = context;
	}

	public Context getContext() {
		return this.mContext;
	}
}
