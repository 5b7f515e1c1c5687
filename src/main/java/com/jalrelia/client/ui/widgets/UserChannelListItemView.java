/*
 * Builds a channel list item from one layout inflated into this frame, holding a title and three
 * images. The title text and the delete and select markers are changed through setters. The
 * background image view is returned so callers can work on it directly. Every constructor path
 * runs initLayout, because the setters depend on the views it finds.
 */
package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.client.R;

public class UserChannelListItemView extends FrameLayout {
	
	private TextView  mTvTitle;
	private ImageView mImgBackground;
	private ImageView mImgDeleteFlag;
	private ImageView mImgSelectFlag;

	public UserChannelListItemView(Context context) {
		// Passing null attributes routes through the two-argument constructor, so initLayout still
		// runs.
		this(context, null);
		
	}
	public UserChannelListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	public UserChannelListItemView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initLayout();
	}
	
	private void initLayout(){
		// With attachToRoot set to true, inflate adds the layout's views under this frame and
		// returns this view itself, so the lookups below search its children.
		FrameLayout view = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.user_channel_list_item, this, true);
		mTvTitle = (TextView) view.findViewById(R.id.channel_name);
		mImgBackground = (ImageView) view.findViewById(R.id.background_image);
		mImgDeleteFlag = (ImageView) view.findViewById(R.id.delete_icon);
		mImgSelectFlag = (ImageView) view.findViewById(R.id.select_flag);
		
	}
	
	public void setChannelName(String channelName){
		mTvTitle.setText(channelName);
	}
	

	public ImageView getBackgroundImageView(){
		return mImgBackground;
	}
	
	public void showDeleteFlag(boolean show){
		// INVISIBLE rather than GONE keeps the marker's space, so the item does not shift when it
		// toggles.
		mImgDeleteFlag.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void showSelectFlag(boolean show){
		mImgSelectFlag.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	
	public String getChannelName(){
		return mTvTitle.getText().toString();
	}

}
