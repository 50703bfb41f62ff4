/*
 * Fragment base that keeps an IHome listener, set through setListenerHome, for its subclasses.
 */
package com.teldetro.downloader.fragment;

import android.support.v4.app.Fragment;

public class LayoutTab extends Fragment {
    protected IHome listener_home;

    public void setListenerHome(IHome listener) {
        this.listener_home = listener;
    }
}
