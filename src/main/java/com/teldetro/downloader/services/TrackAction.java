package com.teldetro.downloader.services;

import com.teldetro.downloader.models.TrackInfo;
import com.teldetro.downloader.searchengine.SearchEngine;
import com.teldetro.downloader.searchengine.SkullJsoupParser;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Fetches the engine's search page for a keyword and parses its tracks.
 */
public class TrackAction {
	private SearchEngine mEngine;

	public TrackAction(SearchEngine engine) {
		mEngine = engine;
	}

	/**
	 * Null when the page holds no songs, as SkullJsoupParser gives it.
	 */
	public List<TrackInfo> searchTracks(String keyword) throws IOException {
		return new SkullJsoupParser().getSearchResults(
				Jsoup.connect(mEngine.getSearchUrl(keyword)).get());
	}
}
