/*
 * Shows four fixed font-size choices as a single-choice list, with each label drawn at its own
 * text size. The row whose index equals the active account's stored font size gets the "on" check
 * drawable, and every other row gets the "off" one.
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

public class FontSizeSelectListView extends ListView {

	BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Must match the four switch cases, because the row index doubles as the stored
			// font-size value 0–3.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so each row's check mark is read from the
			// current account setting rather than reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent,
					false);
			CheckedTextView tv = (CheckedTextView) view.findViewById(android.R.id.text1);
			switch (position) {
			case 0:
				tv.setText(R.string.font_size_small);
				tv.setTextSize(15);
				break;
			case 1:
				tv.setText(R.string.font_size_middle);
				tv.setTextSize(17);
				break;
			case 2:
				tv.setText(R.string.font_size_large);
				tv.setTextSize(19);
				break;
			case 3:
				tv.setText(R.string.font_size_super_large);
				tv.setTextSize(21);
				break;
			}
			if (position ==  GlobalDataCache.getInstance().getActiveAccount().fontSize){
				tv.setCheckMarkDrawable(R.drawable.keyword_on);
			}
			else
				tv.setCheckMarkDrawable(R.drawable.keyword_off);
			return view;
		}

	};

	public FontSizeSelectListView(Context context) {
		super(context);
		setAdapter(mAdapter);
	}

}
