/*
 * Binds TrackInfo rows that show title and singer, each with an option button. Tapping the button
 * opens a modal popup listing the strings of the list_option resource; picking one reports the
 * button, row position and option index to the listener, while tapping the row reports the track
 * itself.
 */
package com.teldetro.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import co.teldetro.downloader.R;

import com.teldetro.downloader.models.TrackInfo;

import java.util.Arrays;
import java.util.List;

public class ListMp3Adapter extends BaseAdapter {
	/**
	 * This is the caller's own list; no copy is made.
	 */
	List<TrackInfo> mListTrack;
	private Context mContext = null;
	private IOnItemOptionClickListener mListener = null;
	private ListPopupWindow mListPopupWindow;

	public interface IOnItemOptionClickListener {
		void onItemClick(TrackInfo item);
		void onOptionClick(View parent, int parentPos ,int childPos);
	}
	public ListMp3Adapter(Context ctx, List<TrackInfo> objects,
			IOnItemOptionClickListener l) {
		mContext = ctx;
		mListener = l;
		this.mListTrack = objects;
	}

	@Override
	public int getCount() {
		return this.mListTrack.size();
	}

	@Override
	public TrackInfo getItem(int position) {
		return this.mListTrack.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		final TrackInfo item = getItem(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_adapter_list_video, parent, false);
			viewHolder.btn_option = (ImageButton) convertView.findViewById(R.id.btn_option);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.mSinger = (TextView) convertView.findViewById(R.id.tv_singer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The option list and its ArrayAdapter are rebuilt on every bind, from the same resource
		// each time.
		String[] resArray = mContext.getResources().getStringArray(R.array.list_option);
		final List<String> resArrayList = Arrays.asList(resArray);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String> (mContext,
				R.layout.spinner_item, resArrayList);

		final ViewHolder holder = viewHolder;
		// Each tap builds a fresh ListPopupWindow into the shared field, so the item click below
		// dismisses whichever popup was opened last.
		viewHolder.btn_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Show option
				if(mListener != null) {
					mListPopupWindow = new ListPopupWindow(mContext);
					mListPopupWindow.setAdapter(adapter);

					// config listpopup
					mListPopupWindow.setModal(true);
					// setContentWidth takes pixels, so the popup is 250 px wide at any screen
					// density.
					mListPopupWindow.setContentWidth(250);
					mListPopupWindow.setAnchorView(holder.btn_option);
					// option is the index into list_option, so 0 means its first string; v is the
					// tapped option button, not the row.
					mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int option, long id) {
							// Option call back
							mListener.onOptionClick(v, position, option);
							mListPopupWindow.dismiss();
						}
					});
					mListPopupWindow.show();
				}
			}
		});

		viewHolder.mTitle.setText(item.getTrack_name());
		viewHolder.mSinger.setText(item.getSinger());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener, both row taps and option taps do nothing.
				if(mListener != null) {
					mListener.onItemClick(item);
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the context passed to the constructor.
	 */
	public Context getContext() {
		return mContext;
	}

	private class ViewHolder {
		public TextView mTitle;
		public ImageButton btn_option;
		public TextView mSinger;
	}
}
