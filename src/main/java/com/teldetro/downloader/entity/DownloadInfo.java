package com.teldetro.downloader.entity;

/**
 * One thread's range of a download: bytes startPos to endPos, both included, of which
 * compeleteSize are written.
 */
public class DownloadInfo {
	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}
}
