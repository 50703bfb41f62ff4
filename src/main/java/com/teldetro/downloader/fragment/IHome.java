/*
 * Single callback that LayoutTab keeps as listener_home for its tabs.
 */
package com.teldetro.downloader.fragment;

public interface IHome {
    public void onClickOpenKeyBoard();
    
}
