/*
 * Single callback carrying the position of the tab changed to.
 */
package com.teldetro.downloader.custom;

public interface PagerListener {
    void onChangeTab(int position);
}
