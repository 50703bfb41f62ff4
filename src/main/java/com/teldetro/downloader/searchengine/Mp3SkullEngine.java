/*
 * Builds page and autocomplete URLs for the mp3skull site from a keyword; the download-link method
 * returns null.
 */
package com.teldetro.downloader.searchengine;

import android.util.Log;

import java.net.URLEncoder;

public class Mp3SkullEngine implements SearchEngine {
	/**
	 * Unlike getSuggestUrl, the keyword is substituted as given, without URL encoding.
	 */
	private static String url = "http://mp3skull.com/mp3/%s.html"; //using %s for search keyword

	@Override
	public String getSearchUrl(String keyword) {
		Log.d("URL", ">>>>> "+String.format(url, keyword));
		return String.format(url, keyword);
	}

	@Override
	public String getDownloadUrl(String downlink) {
		return null;
	}

	@Override
	public String getSuggestUrl(String keyword) {
		return "http://ac1.mp3skull.com/autocomplete/get.php?q="+URLEncoder.encode(keyword);
	}
}
