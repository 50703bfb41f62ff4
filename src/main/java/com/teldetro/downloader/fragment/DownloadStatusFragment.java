/*
 * Lists saved and newly added tracks and runs their downloads. A download press starts
 * DownloadTask, which finds or creates the Downloader for the track link off the UI thread, then
 * adds a ProgressBar under the row on the UI thread and starts the download. Downloader reports
 * through downLoading, which advances the bar on the UI thread. Once the bar is full, it marks the
 * track completed, saves it through Dao and drops its bar and Downloader. Both maps are keyed by
 * track link.
 */
package com.teldetro.downloader.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.teldetro.downloader.R;

import com.teldetro.downloader.adapter.DownLoadAdapter;
import com.teldetro.downloader.dao.Dao;
import com.teldetro.downloader.entity.LoadInfo;
import com.teldetro.downloader.models.TrackInfo;
import com.teldetro.downloader.services.Downloader;
import com.teldetro.downloader.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadStatusFragment extends BaseFragment {
    /**
     * Synchronized because doInBackground reads and writes it off the UI thread, while the pause
     * and progress callbacks use it on the UI thread.
     */
    private Map<String, Downloader> downloaders = Collections.synchronizedMap(new HashMap<String, Downloader>());// used to store
    // multi-download data
    private Map<String, ProgressBar> ProgressBars = new HashMap<String, ProgressBar>();// used to
    // store
    // the progress bar of
    // every
    // single task

    ListView mLsDownload;

    List<TrackInfo> data = new ArrayList<TrackInfo>();

    DownLoadAdapter adapter;

    /**
     * position is not read; the arguments always hold TAB_DOWNLOAD under "Download".
     */
    public static DownloadStatusFragment newInstance(int position) {
        DownloadStatusFragment f = new DownloadStatusFragment();
        Bundle b = new Bundle();
        b.putInt("Download", TAB_DOWNLOAD);
        f.setArguments(b);
        return f;
    }

    @Override
    public void setContentLayoutId() {
        mContentLayoutId = R.layout.fragment_download;
    }

    @Override
    public void onAfterView(View view) {
        mLsDownload = (ListView) view.findViewById(R.id.ls_download);
        // Rows from Dao are appended to data once, with the adapter. The adapter shares data, so
        // later changes show after notifyDataSetChanged; a recreated view gets the same adapter.
        if (adapter == null) {
            List<TrackInfo> dataLocal = Dao.getInstance(mCallback).getAllFileInfo();
            data.addAll(dataLocal);
            adapter = new DownLoadAdapter(getActivity(), data, mDownloadCallBack);
        }
        mLsDownload.setAdapter(adapter);
    }
    
    /**
     * When onAfterView has not yet made the adapter, one is made here, which needs mLsDownload to
     * be set already.
     */
    public void showListView(TrackInfo item){
    	item.setStatus("downloading");
    	data.add(item);
        if (adapter == null) {
            adapter = new DownLoadAdapter(getActivity(), data, mDownloadCallBack);
            mLsDownload.setAdapter(adapter);
        }else{
        	adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the name to one path segment, e.g. "AC/DC" gives "AC_DC"; a null name becomes "null"
     * through String.valueOf.
     */
    private static String toFileName(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    private Downloader.ProcessDownLoading downLoading = new Downloader.ProcessDownLoading() {

        @Override
        public void onDownLoading(final int what, final String url, final int length) {
            // mCallback, unlike getActivity(), stays set once the fragment detaches.
            mCallback.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only reports with what equal to 1 move the bar; length is added to progress,
                    // whose max is the file size set in showProgress.
                    if (what == 1) {
                        ProgressBar bar = ProgressBars.get(url);
                        if (bar != null) {
                            bar.incrementProgressBy(length);// 设置进度条的当前值的增加量
                            // ProgressBar clamps progress at max, so a last increment that
                            // overshoots still reaches this branch.
                            if(bar.getProgress() == bar.getMax()){
                            	// Only the first row with a matching link is marked and saved as
                            	// completed.
                            	for(int i=0;i<data.size();i++){
                            		if(data.get(i).getTrack_link().equals(url)){
                            			data.get(i).setStatus("completed");
                                        data.get(i).setSource("source_open");
                            			Dao.getInstance(mCallback).saveInfosFileCompleted(data.get(i));
                            			break;
                            		}
                            	}
                            	// showProgress added the bar to the row's outer layout, so the
                            	// buttons and divider are found under that same parent.
                            	LinearLayout layout = (LinearLayout) bar.getParent();
                            	layout.removeView(bar);
                            	ProgressBars.remove(url);
                            	
                            	// With the Downloader deleted, reset and unmapped, a later press
                            	// for this link builds a fresh one in doInBackground.
                            	downloaders.get(url).delete(url);
                                downloaders.get(url).reset();
                                downloaders.remove(url);
                                
                                ImageButton btn_start = (ImageButton) layout.findViewById(R.id.btn_start);
                        		ImageButton btn_pause = (ImageButton) layout.findViewById(R.id.btn_pause);
                                ImageButton btn_open = (ImageButton) layout.findViewById(R.id.btn_open);
                                TextView mDivider = (TextView) layout.findViewById(R.id.item_download_divider);
                                mDivider.setVisibility(View.VISIBLE);
                                btn_open.setVisibility(View.VISIBLE);
                                btn_pause.setVisibility(View.GONE);
                                btn_start.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    };

    private DownLoadAdapter.CallBackPressDownload mDownloadCallBack = new DownLoadAdapter.CallBackPressDownload() {

        @Override
        public void onClickDownload(int position, View v) {
            // E.g. track "A/B" is saved as DEFAULT_FOLDER + "A_B.mp3"; the path is put on the row
            // before the task runs.
            TrackInfo item = data.get(position);
        	String localfile = Constants.DEFAULT_FOLDER + toFileName(item.getTrack_name()) + ".mp3";
        	data.get(position).setLocalPath(localfile);
        	adapter.notifyDataSetChanged();
            DownloadTask downloadTask = new DownloadTask(v);
            // Parameters by index are link, local path, thread count, name, singer and source;
            // doInBackground reads indexes 0, 1, 2 and 5.
            downloadTask.execute(item.getTrack_link(), localfile, "4",item.getTrack_name(), item.getSinger(), item.getSource());

        }

        @Override
        public void onClickPause(String url, View v) {
            // Until DownloadTask has stored the downloader for url, there is nothing to pause yet.
            if (downloaders.get(url) == null)
                return;
            // Pause leaves the bar and map entry in place, so a later start goes through
            // DownloadTask to the same Downloader.
            downloaders.get(url).pause();
            ImageButton btn_start = (ImageButton) ((View) v.getParent()).findViewById(R.id.btn_start);
            ImageButton btn_pause = (ImageButton) ((View) v.getParent()).findViewById(R.id.btn_pause);
            btn_pause.setVisibility(View.GONE);
            btn_start.setVisibility(View.VISIBLE);
            
            
        }

        @Override
        public void onClickOpen(String localPath) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(localPath)), "audio/*");
            startActivity(intent);
        }

		@Override
		public void onClickItem(int position) {
			TrackInfo item = data.get(position);
			mCallback.playStreamMusic(item);
		}
    };

    /**
     * Does nothing when the link already has a bar, so a resumed download keeps it. A new bar
     * starts at the stored complete count out of the file size (e.g. 2000 of 5000 shows 40%). It
     * is added full width and 13 pixels tall at the end of the layout two levels above v, and that
     * layout's divider is hidden.
     */
    private void showProgress(LoadInfo loadInfo, String url, View v) {
        ProgressBar bar = ProgressBars.get(url);
        if (bar == null) {
            bar = new ProgressBar(mCallback, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(loadInfo.getFileSize());
            bar.setProgress(loadInfo.getComplete());
            bar.getProgressDrawable().setColorFilter(mCallback.getResources().getColor(R.color.app_color),
                    PorterDuff.Mode.SRC_IN);// set progress bar color
            ProgressBars.put(url, bar);
    		TextView mDivider = (TextView) ((LinearLayout) ((LinearLayout)v.getParent()).getParent()).findViewById(R.id.item_download_divider);
    		mDivider.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 13);
            ((LinearLayout) ((LinearLayout)v.getParent()).getParent()).addView(bar, params);
        }
    }

    class DownloadTask extends AsyncTask<String, Integer, LoadInfo> {
        Downloader downloader = null;
        View v = null;
        String urlstr = null;

        public DownloadTask(View v) {
            this.v = v;
        }

        @Override
        protected void onPreExecute() {
            ImageButton btn_start = (ImageButton) ((View) v.getParent()).findViewById(R.id.btn_start);
            ImageButton btn_pause = (ImageButton) ((View) v.getParent()).findViewById(R.id.btn_pause);
            btn_start.setVisibility(View.GONE);
            btn_pause.setVisibility(View.VISIBLE);
        }

        @Override
        protected LoadInfo doInBackground(String... params) {
            urlstr = params[0];
            String localfile = params[1];
            String source = params[5];
            int threadcount = Integer.parseInt(params[2]);

            downloader = downloaders.get(urlstr);
            if (downloader == null) {
                downloader = new Downloader(urlstr, localfile, threadcount, source, mCallback,
                        downLoading);
                downloaders.put(urlstr, downloader);
            }
            // A Downloader that is already running yields null, so onPostExecute neither adds a
            // bar nor starts it twice.
            if (downloader.isdownloading())
                return null;
            return downloader.getDownloaderInfors();
        }

        @Override
        protected void onPostExecute(LoadInfo loadInfo) {
            if (loadInfo != null) {
                showProgress(loadInfo, urlstr, v);
                // The bar is in ProgressBars before download starts, so the first progress report
                // already finds it.
                downloader.download();
            }
        }
    }

}
