/*
 * Holds one image request: the source URL, the size code, the context's hash, whether it is a
 * prefetch, and, for view-bound requests, the target view.
 */
package com.jalrelia.client.image;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class ImageDownloadItem {
	/**
	 * Held weakly so a pending download does not keep the view alive; it stays null for prefetch
	 * and context-less items.
	 */
	public WeakReference<View> imgV = null;
	public String imgUrl = null;
	public int contextHashCode = 0;			//the hashcode of the context
	public int size = 0;
	/**
	 * These 68 by 68 defaults only take effect when size is 5.
	 */
	public int width = 68;
	public int height = 68;
	public boolean isPrefetch = true;
	public ImageDownloadTask task = null;
	
	/**
	 * Prefetch items keep only the context hash and no view.
	 */
	public ImageDownloadItem(Context context, String imgUrl, int size) {
		this.imgV = null;
		this.isPrefetch = true;
		this.contextHashCode = context.hashCode();
		this.imgUrl = imgUrl;
		this.size = size;
	}
	public ImageDownloadItem(View view, String imgUrl, int size) {
		this.imgV = new WeakReference<View>(view);
		this.isPrefetch = false;
		this.contextHashCode = view.getContext().hashCode();
		this.imgUrl = imgUrl;
		this.size = size;
	}
	/**
	 * With no context the hash stays 0.
	 */
	public ImageDownloadItem(String imgUrl, int size) {
		this.imgV = null;
		this.isPrefetch = false;
		this.contextHashCode = 0;
		this.imgUrl = imgUrl;
		this.size = size;
	}
}
