/*
 * Shows the three image-loading choices with the current one marked. Each getView call reads the
 * setting from GlobalDataCache, so rows drawn after the setting changes show the new mark.
 */
package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.jalrelia.client.R;
import com.jalrelia.client.data.GlobalDataCache;

/**
 * Fixed three-row single-choice list of image loading modes; the row position is the value stored
 * in GlobalDataCache.mLoadingImage (0 no images, 1 always, 2 Wi-Fi only).
 */
public class ImageLoadSelectListView extends ListView {

	BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// The row count is fixed and must match the three cases in getView.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			// No item objects; callers use the position, which is also the id, as the mode value.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent,
					false);
			CheckedTextView tv = (CheckedTextView) view.findViewById(android.R.id.text1);
			switch (position) {
			case 0:
				tv.setText(R.string.load_no_image);
				break;
			case 1:
				tv.setText(R.string.load_image_always);
				break;
			case 2:
				tv.setText(R.string.load_image_wifi);
				break;
			}
			// The mark comes from comparing the position with mLoadingImage: a value of 2 marks
			// the Wi-Fi row, and a value outside 0 to 2 marks no row.
			if (position == GlobalDataCache.getInstance().mLoadingImage) {
				tv.setCheckMarkDrawable(R.drawable.keyword_on);
			} else {
				tv.setCheckMarkDrawable(R.drawable.keyword_off);
			}
			return view;
		}

	};

	public ImageLoadSelectListView(Context context) {
		super(context);
		setAdapter(mAdapter);
	}

}
