/*
 * Feeds a view pager two pages, Mp3 then Download, building each fragment in getItem and keeping
 * it in mTabs so getFragmentTab can later return it as a LayoutTab.
 */
package com.teldetro.downloader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teldetro.downloader.fragment.BaseFragment;
import com.teldetro.downloader.fragment.DownloadStatusFragment;
import com.teldetro.downloader.fragment.LayoutTab;
import com.teldetro.downloader.fragment.Mp3Fragment;

public class ActionFragmentAdapter extends FragmentPagerAdapter {
	private final String[] TITLES = {"Mp3","Download"};
	private LayoutTab[] mTabs = new LayoutTab[3];

	public ActionFragmentAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
	    return TITLES[position];
	}

	@Override
	public int getCount() {
	    return TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than TAB_MP3 gets the download page, and getCount limits positions to
		// the two titles.
		if (position == BaseFragment.TAB_MP3) {
			mTabs[BaseFragment.TAB_MP3] = Mp3Fragment.newInstance(position);
			return mTabs[BaseFragment.TAB_MP3];
		} else {
			mTabs[BaseFragment.TAB_DOWNLOAD] = DownloadStatusFragment.newInstance(position);
			return mTabs[BaseFragment.TAB_DOWNLOAD];
		}
	}

	/**
	 * The slot stays null until getItem has built that page.
	 */
	public LayoutTab getFragmentTab(int pos) {
		return mTabs[pos];
	}

}
