/*
 * Adds two 320 by 180 image views showing the same drawable. Between the two, it passes the first
 * view to ImageManager.freeImageViewContent, which decides what gets freed.
 */
package com.jalrelia.client.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrelia.client.R;
import com.jalrelia.client.image.ImageManager;

public class TestBitmapRecycle extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView imageView = new ImageView(this);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(320, 180);
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.placeholder_320x180);
		this.addContentView(imageView, params);

		ImageManager.getInstance().freeImageViewContent(imageView);
		
		ImageView imageView2 = new ImageView(this);
		imageView2.setImageResource(R.drawable.placeholder_320x180);
		this.addContentView(imageView2, params);
	}
	
	
}
