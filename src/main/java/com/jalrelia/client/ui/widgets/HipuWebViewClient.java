/*
 * Customises WebView loading in three ways. The two bundled font URLs are answered from the app's
 * assets, requests to the image server get a placeholder drawable when image download is off, and
 * a listener given at construction may claim a navigation before the default handling runs. Two
 * private helpers go further: one extracts the value after "url=" from a request URL, and the
 * other blocks its calling thread while an image download task runs on the shared image manager,
 * then serves the cached file.
 */
package com.jalrelia.client.ui.widgets;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.image.ImageDownloadItem;
import com.jalrelia.client.image.ImageDownloadTask;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.NetworkUtil;
import com.jalrelia.client.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HipuWebViewClient extends WebViewClient{
	public interface ShouldOverrideUrlListener
	{
		public boolean shouldOverrideUrl(String url);
	}
	
	private ShouldOverrideUrlListener mListener = null;
	
	public HipuWebViewClient(ShouldOverrideUrlListener listener){
		mListener = listener;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		/* 字体文件直接从assets中读取返回 */
		if(url.endsWith(".ttf")){
			// A .ttf URL that matches neither font, or whose asset fails to open, falls through to
			// the image check and the default handling below.
			if(url.equals("file:///android_asset/fonts/fangzheng.ttf")){
				AssetManager mgr = HipuApplication.getApplication().getAssets();
				try {
					return new WebResourceResponse("text/bin", "UTF-8", mgr.open("fonts/fangzheng.ttf"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if(url.equals("file:///android_asset/fonts/microsoft_elegant.ttf")){
				AssetManager mgr = HipuApplication.getApplication().getAssets();
				try {
					return new WebResourceResponse("text/bin", "UTF-8", mgr.open("fonts/microsoft_elegant.ttf"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		WebResourceResponse response;
		// When image download is off, requests to the image server (the article's images) are
		// answered with the placeholder drawable; the page's other resources still load.
		if (!NetworkUtil.shouldDownloadImage() && url.startsWith(APIConstants.HIPU_IMAGE_SERVER)){
			Resources res = HipuApplication.getApplication().getResources(); 
			response = new WebResourceResponse("text/bin", "UTF-8", res.openRawResource(R.drawable.placeholder_640x360));
		}
		else
			response = super.shouldInterceptRequest(view, url);
		return response;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.v("*****", "shouldOverrideUrl:" + url);
		if(mListener != null && mListener.shouldOverrideUrl(url)){
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	private String parseImageUrl(String fullUrl){
		if(fullUrl == null)
			return null;
		
		// Example: "a?url=img1&news_id=9" yields "img1". Without "&news_id", everything after
		// "url=" is returned, and with no "url=" the result is null.
		int start = fullUrl.indexOf("url=");
		if (start < 0)
			return null;
		
		int end = fullUrl.indexOf("&news_id", start + 4);
		if (end > 0)
			return fullUrl.substring(start + 4, end);
		return fullUrl.substring(start + 4);
	}
	
	private WebResourceResponse loadImageFromNetwork(WebView view, String imageId){
		class DownloadTaskListener implements BaseTaskListener{
			Object waitObj;
			Boolean result;
			/**
			 * The Boolean passed in only seeds the field. The waiting code reads listener.result
			 * afterwards, because reassigning this field cannot change the caller's local
			 * variable.
			 */
			public DownloadTaskListener(Object waitObj, Boolean result){
				this.waitObj = waitObj;
				this.result = result;
			}

			@Override
			public void onChildTaskFinish(BaseTask childTask) {
			}

			@Override
			public void onAllFinish(BaseTask task) {
				// Success needs an ImageDownloadTask whose transport succeeded and whose API error
				// code is 0. The item is removed from the download list either way.
				result = false;
				if(task instanceof ImageDownloadTask){
					ImageDownloadTask api = (ImageDownloadTask)task;
					ImageManager.getInstance().removeFromDownloadList(api.downloadItem);
					if(api.getResult().isSuccessful()){
						if(api.getAPIResult().getErrorCode() == 0){
							result = true;
						}
					}
				}
				synchronized(waitObj){
					waitObj.notify();
				}
			}

			@Override
			public void onCancel() {
			}
			
		}
		
		int timeOut = 90000;
		
		WebResourceResponse response = null;
		final Object waitObj = new Object();
		Boolean failedOrSuccess = false;
		DownloadTaskListener listener = new DownloadTaskListener(waitObj, failedOrSuccess);
		ImageDownloadTask task = new ImageDownloadTask(listener);
		ImageDownloadItem item = new ImageDownloadItem(imageId, 2);
		item.task = task;
		task.setDownloadInfo(item);
		/* 让本地线程通过wait来等待下载线程的完成 */
		try {
			// The lock is held from dispatch until wait releases it, so a finish notified from
			// another thread cannot slip in before the wait begins.
			synchronized(waitObj){
				ImageManager.getInstance().addToDownloadingList(item);
				ImageManager.getInstance().dispatch();
				// If 90 seconds pass without a notify, result keeps its initial false and the
				// method returns null.
				waitObj.wait(timeOut); /* 设置超时，避免下载一直无响应时无限等待 */
			}

			failedOrSuccess = listener.result;
			if(failedOrSuccess){
				/* 下载成功 */
				File f = StorageUtil.getCachedFile(imageId, 2, true);
				try {
					// A failure to open the cached file is swallowed and leaves response null, the
					// same outcome as a failed or timed-out download.
					FileInputStream stream = new FileInputStream(f);
					response = new WebResourceResponse("image/jpeg", "utf-8", stream);
				} catch (Exception e) {
					
				}
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return response;
	}
}
