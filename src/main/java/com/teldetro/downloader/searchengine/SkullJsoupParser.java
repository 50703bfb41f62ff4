/*
 * Scrapes mp3skull result blocks into TrackInfo objects: each div with id song_html gives a singer
 * and track name from inside its second child and a link from inside its fourth; getDownloadUrl
 * returns null.
 */
package com.teldetro.downloader.searchengine;

import com.teldetro.downloader.models.TrackInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SkullJsoupParser implements JsoupParser {

	@Override
	public List<TrackInfo> getSearchResults(Document doc) {

		List<TrackInfo> lsResults = null;

		Elements results = doc.select("div#song_html");

		if (results != null && results.size() != 0) {

			lsResults = new ArrayList<TrackInfo>();

			// Caps results at 25: 10 matches give 10, 30 matches give 25.
			int count = results.size() < 26 ? results.size() : 25;

			for (int i = 0; i < count; i++) {
				// child 1 holds "singer - track name", child 3 holds the
				// download link
				Element song_html = results.get(i);

				TrackInfo trackInfo = new TrackInfo();

				trackInfo.setSource("source_open");
				// The track number is the block's page index, so blocks dropped below leave gaps
				// in the numbering.
				trackInfo.setTrack_number(i + "");
				// getAllElements counts the block itself, so a block with exactly one descendant
				// element is skipped.
				if(song_html.getAllElements().size()!=2)
				if (song_html.childrenSize() > 1
						&& song_html.child(1).firstElementChild() != null
						&& song_html.child(1).child(0).firstElementChild() != null) {
					String track_info_text = song_html.child(1).child(0).child(
							0).text();
					// Splits at the first hyphen only: "Artist - Song mp3" gives singer "Artist "
					// and track "Song" after trimming and cutting the trailing mp3.
					String[] splits = track_info_text.split("\\-", 2);
					if (splits.length >= 2) {
						trackInfo.setSinger(splits[0]);
						String track_name = splits[1].trim();
						int index = track_name.lastIndexOf("mp3");
						if (index >= 0 && index == track_name.length() - 3)
							track_name = track_name.substring(0, index).trim();
						trackInfo.setTrack_name(track_name);
					} else {
						trackInfo.setSinger("Unknown");
						trackInfo.setTrack_name(track_info_text);
					}

					if (song_html.childrenSize() > 3
							&& song_html.child(3).firstElementChild() != null
							&& song_html.child(3).child(0).firstElementChild() != null) {
						trackInfo.setTrack_link(song_html.child(3).child(0)
								.child(0).attr("href"));
						trackInfo.setFile_type("mp3");
						// Added only here, so entries without the nested link element are dropped
						// even though their title was parsed.
						lsResults.add(trackInfo);
					}
				}
			}
		}

		// Null when no block matches; otherwise a list that may still be empty.
		return lsResults;
	}

	@Override
	public String getDownloadUrl(Document doc) {
		return null;
	}

}
