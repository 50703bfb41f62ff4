/*
 * Base for the tab fragments. onCreateView calls the subclass's setContentLayoutId, inflates the
 * id that call stored in mContentLayoutId without attaching it to the container, and hands the
 * view to onAfterView before returning it. onAttach keeps the host activity as a MainActivity in
 * mCallback for subclasses to call back into. The view-created flag is only stored and read
 * through its accessors.
 */
package com.teldetro.downloader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetro.downloader.MainActivity;

public abstract class BaseFragment extends LayoutTab {

    public static final int TAB_MP3 = 0;
    public static final int TAB_DOWNLOAD = 1;
    public static final String MP3_FRAGMENT = Mp3Fragment.class.getSimpleName();
    public static final String DOWNLOAD_FRAGMENT = DownloadStatusFragment.class.getSimpleName();

    public int mContentLayoutId;

    public abstract void setContentLayoutId();

    public abstract void onAfterView(View view);
    protected MainActivity mCallback;
    protected boolean isViewCreated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not a MainActivity, the cast failure is only printed and mCallback stays
        // null.
        try {
            mCallback = (MainActivity) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentLayoutId();
        View view = inflater.inflate(mContentLayoutId, container, false);
        onAfterView(view);
        return view;
    }


    public void setViewCreated(boolean isViewCreated) {
        this.isViewCreated = isViewCreated;
    }

    public boolean getViewCreated() {
        return isViewCreated;
    }
}
