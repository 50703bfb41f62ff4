package com.teldetro.downloader.models;

/**
 * One track of a search result or of the download list; status is null, "downloading" or
 * "completed", and source is "source_open" (a direct link) or "source_close" (a link that
 * redirects).
 */
public class TrackInfo {
	private String track_name, singer, status, track_link, localpath, source, track_number,
			file_type;

	public String getTrack_name() {
		return track_name;
	}

	public void setTrack_name(String track_name) {
		this.track_name = track_name;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTrack_link() {
		return track_link;
	}

	public void setTrack_link(String track_link) {
		this.track_link = track_link;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalPath(String localpath) {
		this.localpath = localpath;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTrack_number(String track_number) {
		this.track_number = track_number;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
}
