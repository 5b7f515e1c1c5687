/*
 * Loads the URL from the "url" intent extra into a WebView with JavaScript and content-provider
 * access turned off and built-in zoom controls on.
 */
package com.jalrelia.client.ui.content;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalrelia.client.R;
import com.jalrelia.client.ui.HipuBaseActivity;

public class HipuWebViewActivity extends HipuBaseActivity{
	WebView mWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hipu_web_view_layout);
		mWebView = (WebView)findViewById(R.id.webView1);
		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setAllowContentAccess(false);
		settings.setBuiltInZoomControls(true);
		
		String url = getIntent().getStringExtra("url");
		loadUrl(url);
		
		
	}
	
	/**
	 * Can be called again to replace the page shown in the WebView.
	 */
	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
	
	public void onBack(View v) {
		finish();
	}
}
