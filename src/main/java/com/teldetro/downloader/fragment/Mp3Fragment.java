/*
 * Search tab over the host activity's shared track list. fetchSearchResult clears the list and
 * runs Mp3Service; its results are shuffled and appended. Then fetchSearchSourceBackup queries the
 * backup link with the keyword passed to onSuccess, and parseFinalResponse appends those tracks
 * and reshuffles the whole list before the adapter is notified. The progress bar shows from the
 * first request's start until the backup request ends or the first one fails. Item clicks stream a
 * track and option clicks queue it through MainActivity.
 */
package com.teldetro.downloader.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import co.teldetro.downloader.R;

import com.teldetro.downloader.adapter.ListMp3Adapter;
import com.teldetro.downloader.io.JSONResponse;
import com.teldetro.downloader.io.NetworkWorker;
import com.teldetro.downloader.io.ShitRequest;
import com.teldetro.downloader.models.TrackInfo;
import com.teldetro.downloader.services.Mp3Service;
import com.teldetro.downloader.utils.Constants;
import com.teldetro.downloader.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Mp3Fragment extends BaseFragment {

    ListView mListSongs;

    ListMp3Adapter mAdapter;

    private ProgressBar mProgress;

    /**
     * position is not read; the arguments always hold TAB_MP3 under "Mp3".
     */
    public static Mp3Fragment newInstance(int position) {
        Mp3Fragment f = new Mp3Fragment();
        Bundle b = new Bundle();
        b.putInt("Mp3", TAB_MP3);
        f.setArguments(b);
        return f;
    }

    @Override
    public void setContentLayoutId() {
        mContentLayoutId = R.layout.fragment_mp3;
    }

    @Override
    public void onAfterView(View view) {
        setUpView(view);
    }

    private void setUpView(View view) {
        mListSongs = (ListView) view.findViewById(R.id.list_songs);
        mProgress = (ProgressBar) view.findViewById(R.id.mProgress);
        // The adapter is built on mCallback.getListTrack(), the same list that the search
        // callbacks clear and fill.
        mAdapter = new ListMp3Adapter(getActivity(), mCallback.getListTrack(), mListener);
        mListSongs.setAdapter(mAdapter);
    }

  
	private ListMp3Adapter.IOnItemOptionClickListener mListener = new ListMp3Adapter.IOnItemOptionClickListener() {
		@Override
		public void onOptionClick(View v, int position, int option) {
			// position indexes the activity's track list; option is not read, so every option
			// queues the track.
			mCallback.addToQueue(mCallback.getListTrack().get(position));
		}

		@Override
		public void onItemClick(TrackInfo mTrack) {
			mCallback.playStreamMusic(mTrack);
		}

	};

    /**
     * Old results are cleared first. The key is trimmed, passed through
     * removeSign4VietnameseString, and URL-encoded with spaces as %20, e.g. "hello world & co"
     * gives "hello%20world%20%26%20co".
     */
    public void fetchSearchResult(String keyword) {
        mCallback.getListTrack().clear();
        mAdapter.notifyDataSetChanged();
        String key = Uri.encode(Utility.removeSign4VietnameseString(keyword.trim()));
        Mp3Service mSearch = new Mp3Service(mCallback, key, new Mp3Service.NetworkAsyncCallback<List<TrackInfo>>() {
            @Override
            public void onSuccess(String mKeyword, List<TrackInfo> response) {
            	// Only this first batch is shuffled here; the whole list is shuffled again once
            	// parseFinalResponse runs.
            	Collections.shuffle(response);
                mCallback.getListTrack().addAll(response);
                // The backup search starts only after this one succeeds, so a failure here leaves
                // only the cleared list.
                fetchSearchSourceBackup(mKeyword);
                
            }
            @Override
            public void onStart(String mKeyword) {
                mProgress.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailed(String mKeyword, Exception e) {
                mProgress.setVisibility(View.GONE);
                
            }
        });
        mSearch.work();
    }

	public void fetchSearchSourceBackup(String keyword) {
		// The keyword goes into Constants.BACKUP_BASE_LINK through String.format as given, with no
		// further encoding here.
		String mURL = String.format(Constants.BACKUP_BASE_LINK, keyword);
		ShitRequest request = new ShitRequest(mURL, ShitRequest.GET);
		NetworkWorker worker = new NetworkWorker(mCallback, request,
				new NetworkWorker.NetworkCallback<String>() {
					public void onSuccess(ShitRequest request, String response) {
                        mProgress.setVisibility(View.GONE);
						parseFinalResponse(response);
						mAdapter.notifyDataSetChanged();
					}

					public void onStart(ShitRequest request) {
					};

					// On failure the list keeps the first search's results, shuffled once, and the
					// spinner is hidden.
					public void onFailed(ShitRequest request, Exception e) {
                        mProgress.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
					};
				});
		worker.work();
	}

    /**
     * Each entry becomes a track with source_close and a link built from its id, which is an empty
     * string when absent. Name and artist default to Unknown and pass through
     * removeSign4VietnameseString.
     */
    private void parseFinalResponse(String response) {
		try {
            List<TrackInfo> lsExpand = new ArrayList<>();
			JSONResponse mResponse = new JSONResponse();
			mResponse.setRawString(response);
			JSONArray listSongs = mResponse.getData();
			// getData is null for a reply with no "data" key or an empty "data" array.
			int sizeOfResult = listSongs == null ? 0 : listSongs.length();
			if (sizeOfResult > 0) {
				for (int i = 0; i < sizeOfResult; i++) {
					TrackInfo item = new TrackInfo();
					item.setSource("source_close");
					String name = JSONResponse.fetchString(
							listSongs.getJSONObject(i), "name", "Unknown");
					name = Utility.removeSign4VietnameseString(name);
					item.setTrack_name(name);
					String artist = JSONResponse.fetchString(
							listSongs.getJSONObject(i), "artist", "Unknown");
					artist = Utility.removeSign4VietnameseString(artist);
					item.setSinger(artist);
					String id = JSONResponse.fetchString(
							listSongs.getJSONObject(i), "id", "");
					item.setTrack_link(String.format(
							"http://mp3.zing.vn/download/vip/song/%s.html", id));
                    lsExpand.add(item);
				}
			}
            // All parsed tracks are appended together, then the combined list is shuffled to mix
            // them with the first batch. A JSONException part way leaves the list unchanged,
            // because lsExpand is added only at the end.
            mCallback.getListTrack().addAll(lsExpand);
            Collections.shuffle(mCallback.getListTrack());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
