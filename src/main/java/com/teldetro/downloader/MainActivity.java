/*
 * Hosts the main screen. It has a search field whose button sends the keyword to the Mp3 tab, a
 * pager showing the tab fragments from ActionFragmentAdapter, and the bottom playback bar.
 * Fragments call back through its public methods: playStreamMusic passes a track to the bar,
 * addToQueue passes one to the Download tab, and displayButtonShowMenu shows the button that
 * restores the bar's menu. getListTrack returns the held list itself, so every caller fills and
 * reads the same list.
 */
package com.teldetro.downloader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.teldetro.downloader.R;

import com.teldetro.downloader.adapter.ActionFragmentAdapter;
import com.teldetro.downloader.custom.BottomBar;
import com.teldetro.downloader.fragment.BaseFragment;
import com.teldetro.downloader.fragment.DownloadStatusFragment;
import com.teldetro.downloader.fragment.Mp3Fragment;
import com.teldetro.downloader.models.TrackInfo;
import com.teldetro.downloader.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Search field, the Mp3 and Download tabs, and the playback bar with the button that brings it
 * back once it hides.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Never reassigned here and returned as is by getListTrack, so what one caller adds is what
	 * later callers read.
	 */
	private List<TrackInfo> mListTrack = new ArrayList<TrackInfo>();
	private ActionFragmentAdapter mAdapter;
	private ViewPager mPager;
	private BottomBar mBottomBar;
	private Button mBtnShowMenu;
	private EditText mEdtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mEdtSearch = (EditText) findViewById(R.id.edt_search);
		mBottomBar = (BottomBar) findViewById(R.id.bottom_bar);
		mBtnShowMenu = (Button) findViewById(R.id.btn_show_menu);
		mPager = (ViewPager) findViewById(R.id.pager);
		// Kept in a field because the search handler and addToQueue look up tab fragments through
		// it by BaseFragment tab index.
		mAdapter = new ActionFragmentAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);

		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the empty check, so even a blank search closes it.
				Utility.hideSoftInputFromWindow(v, MainActivity.this);
				String keyword = mEdtSearch.getText().toString();
				if (Utility.isEmpty(keyword)) {
					return;
				}
				// The pager switches to the Mp3 tab before the search starts, so the results load
				// where the user is looking. The cast holds only while TAB_MP3 maps to an
				// Mp3Fragment in the adapter.
				mPager.setCurrentItem(BaseFragment.TAB_MP3);
				((Mp3Fragment) mAdapter.getFragmentTab(BaseFragment.TAB_MP3))
						.fetchSearchResult(keyword);
			}
		});
		mBtnShowMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button hides as the menu shows; displayButtonShowMenu is the only way it
				// comes back.
				mBtnShowMenu.setVisibility(View.GONE);
				mBottomBar.showMenu();
			}
		});
	}

	public List<TrackInfo> getListTrack() {
		return mListTrack;
	}

	public void playStreamMusic(TrackInfo track) {
		mBottomBar.processData(track);
	}

	/**
	 * The cast requires the adapter to map TAB_DOWNLOAD to a DownloadStatusFragment.
	 */
	public void addToQueue(TrackInfo track) {
		((DownloadStatusFragment) mAdapter.getFragmentTab(BaseFragment.TAB_DOWNLOAD))
				.showListView(track);
	}

	public void displayButtonShowMenu() {
		mBtnShowMenu.setVisibility(View.VISIBLE);
	}
}
