/*
 * Shows the user's cached channels as a single-choice list and returns the picked one to the
 * caller. mSelectedPos is the only selection state: item clicks set it and fix the two visible
 * flag icons, and getView redraws the flags from it as rows scroll. onDone sends the chosen
 * channel's id as the "channelid" extra with RESULT_OK. With no valid pick, or a null id, it
 * cancels like onBack.
 */
package com.jalrelia.client.ui.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.ui.HipuBaseActivity;

import java.util.LinkedList;

public class ChannelSelectActivity extends HipuBaseActivity {
	private static final String LOG_TAG = ChannelSelectActivity.class.getName();
	ListView mListView = null;
	String mSelectedChannelId = null;
	LinkedList<Channel> mChannelList = null;
	/**
	 * -1 means nothing has been picked yet.
	 */
	int mSelectedPos = -1;
	Drawable selectedIcon = null;
	Drawable unselectedIcon = null;

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.channel_select_layout);
			selectedIcon = getResources().getDrawable(R.drawable.keyword_on);
			unselectedIcon = getResources().getDrawable(R.drawable.keyword_off);
			mChannelList = GlobalDataCache.getInstance().getDefaultUserData().getUserChannels();
			mListView = (ListView)findViewById(R.id.listview);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView, View view, int pos,
						long id) {
					// Tapping the row that is already selected does nothing, so a selection cannot
					// be cleared.
					int oldSelectPos = mSelectedPos;

					if (pos != mSelectedPos) {

						mSelectedPos = pos;
						ImageView img = (ImageView) view.findViewById(R.id.select_flag);
						img.setImageResource(R.drawable.keyword_on);

						int last = mListView.getLastVisiblePosition();
						int first = mListView.getFirstVisiblePosition();
						// Only a visible old selection has a child view to reset.
						if ((oldSelectPos >= first) && (oldSelectPos <= last)) {
							// Child views are indexed from the first visible row, so with first at
							// 5 and the old pick at 7, the child is at index 2. A hidden old row
							// needs no reset, since getView draws it from mSelectedPos when it
							// scrolls back.
							View oldSelectedView = mListView.getChildAt(oldSelectPos - first);
							ImageView imgV = (ImageView) oldSelectedView.findViewById(R.id.select_flag);
							if (imgV != null) {
								imgV.setImageDrawable(unselectedIcon);
							}
						}
					}
					}
					});

		}

	public void onBack(View view) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void onDone(View view) {
		// nothing picked yet: treat like cancel
		if (mSelectedPos < 0 || mSelectedPos >= mChannelList.size()) {
			onBack(null);
			return;
		}
		Channel channel = mChannelList.get(mSelectedPos);
		mSelectedChannelId = channel.id;

		if (mSelectedChannelId == null) {
			onBack(null);
		} else {
			Intent data = new Intent();
			data.putExtra("channelid", mSelectedChannelId);
			setResult(Activity.RESULT_OK, data);
			finish();						
		}
	}

	BaseAdapter mAdapter = new BaseAdapter() {

		public int getCount() {
			return (mChannelList != null) ? mChannelList.size() : 0;
		}

		public Object getItem(int position) {
			return ((mChannelList != null) && (position < mChannelList.size())) ? mChannelList.get(position) : null;
		}

		// Positions double as ids.
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the title and flag are set on each call so that a reused
			// row shows the right channel and selection.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_select_item, parent, false);
			}
			View root = convertView;
			if (root == null) {
				convertView = null;
			} else {
				ImageView imgV = (ImageView)root.findViewById(R.id.image);
				TextView txtTitle = (TextView)root.findViewById(R.id.title);
				ImageView imgFlag = (ImageView)root.findViewById(R.id.select_flag);
				Channel channel = (Channel) getItem(position);
				if (channel != null) {
					if (channel.image != null) {
						ImageManager.getInstance().showImageForView(imgV, channel.image, 4);				
					}
					txtTitle.setText(channel.name);
					if (mSelectedPos == position) {
						imgFlag.setImageDrawable(selectedIcon);
					} else {
						imgFlag.setImageDrawable(unselectedIcon);
					}
				}
			}

			return convertView;
		}
	};
}
