/*
 * Contract mapping a keyword or link to search, download and suggestion URLs.
 */
package com.teldetro.downloader.searchengine;

public interface SearchEngine {
	String getSearchUrl(String keyword);
	String getDownloadUrl(String downlink);
	String getSuggestUrl(String keyword);

}
