/*
 * Binds a list of TrackInfo download rows, each showing the track name with start, pause and open
 * buttons. Button and row clicks go to a CallBackPressDownload supplied by the caller, which does
 * the downloading or opening; refresh swaps in a new list and redraws.
 */
package com.teldetro.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import co.teldetro.downloader.R;

import com.teldetro.downloader.models.TrackInfo;

import java.util.List;

/**
 * Adapter hiển thị danh sánh item update download
 */
public class DownLoadAdapter extends BaseAdapter {
	/**
	 * Held by reference; getCount, getItem and getView all read this list, so it must not be null.
	 */
	private List<TrackInfo> data;
	private CallBackPressDownload mDownloadCallBack;

	private LayoutInflater mInflater;
	private Context context;

	public DownLoadAdapter(Context context, List<TrackInfo> data, CallBackPressDownload mDownloadCallBack) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.mDownloadCallBack = mDownloadCallBack;
	}

	/**
	 * Replaces the list reference rather than copying it, then asks the attached list view to
	 * rebind its visible rows.
	 */
	public void refresh(List<TrackInfo> data) {
		this.data = data;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final TrackInfo bean = data.get(position);
		if (convertView == null) {
			// Inflating with a null parent drops the root element's layout_ attributes; later
			// binds reuse this view through the ViewHolder tag.
			convertView = mInflater.inflate(R.layout.layout_item_download, null);
			holder = new ViewHolder();
			holder.resouceName = (TextView) convertView.findViewById(R.id.tv_resouce_name);
			holder.startDownload = (ImageButton) convertView.findViewById(R.id.btn_start);
			holder.pauseDownload = (ImageButton) convertView.findViewById(R.id.btn_pause);
			holder.openDownload = (ImageButton) convertView.findViewById(R.id.btn_open);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Status must be non-null here. "completed" hides start and pause and shows open; a row
		// recycled from a completed track shows start again, while other rows keep their buttons.
		if (bean.getStatus().equals("completed")) {
			holder.startDownload.setVisibility(View.GONE);
			holder.pauseDownload.setVisibility(View.GONE);
			holder.openDownload.setVisibility(View.VISIBLE);
		} else if (holder.openDownload.getVisibility() == View.VISIBLE) {
			holder.startDownload.setVisibility(View.VISIBLE);
			holder.openDownload.setVisibility(View.GONE);
		}
		holder.resouceName.setText(bean.getTrack_name());
		// Listeners are set again on each bind, so a recycled row reports the position and track
		// it now shows, not the ones it was built for.
		holder.startDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadCallBack.onClickDownload(position, v);
			}
		});
		holder.pauseDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause identifies the track by its link, while start and row clicks pass the
				// position and open passes the local path.
				mDownloadCallBack.onClickPause(bean.getTrack_link(), v);
			}
		});
		holder.openDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadCallBack.onClickOpen(bean.getLocalpath());
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDownloadCallBack.onClickItem(position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public TextView resouceName;
		public ImageButton startDownload;
		public ImageButton pauseDownload;
		public ImageButton openDownload;
	}

	public interface CallBackPressDownload {
		void onClickDownload(int position, View view);
		void onClickPause(String url, View view);
		void onClickOpen(String path);
		void onClickItem(int position);
	}
}
