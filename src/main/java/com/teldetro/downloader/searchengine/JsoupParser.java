/*
 * Contract for turning a parsed jsoup HTML document into track search results or into a single
 * download link.
 */
package com.teldetro.downloader.searchengine;

import com.teldetro.downloader.models.TrackInfo;

import java.util.List;

import org.jsoup.nodes.Document;

public interface JsoupParser {

	public List<TrackInfo> getSearchResults(Document doc);

	public String getDownloadUrl(Document doc);

}
