/*
 * Shows one news article in a WebView and lets the reader swipe to neighbouring articles of a
 * list, like or unlike it, favorite it, delete it, share it and open links inside it. The page is
 * built from fixed HTML fragments wrapped around the article body. The body comes from the local
 * SQLite cache when present, otherwise from GetNewsContentApi. Every dispatched task reports back
 * through mApiListener, which updates fields, views and the cache. mNewsList arrives through
 * GlobalDataCache's temporary slot or saved state, with mIndex pointing into it; swipes move
 * mIndex, rerun initNewsData and prefetch up to three neighbours in the reading direction.
 */
package com.jalrelia.client.ui.content;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.channel.CreateChannelApi;
import com.jalrelia.client.api.doc.DeleteDocApi;
import com.jalrelia.client.api.doc.DislikeDocApi;
import com.jalrelia.client.api.doc.FavoriteDocApi;
import com.jalrelia.client.api.doc.GetNewsContentApi;
import com.jalrelia.client.api.doc.LikeDocApi;
import com.jalrelia.client.api.doc.UnFavoriteDocApi;
import com.jalrelia.client.api.push.PushClearUnreadApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.News;
import com.jalrelia.client.db.HipuDBHelper;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.lists.ContentListActivity;
import com.jalrelia.client.ui.newslist.NewsBaseDataSource;
import com.jalrelia.client.ui.newslist.NewsDataSourceFactory;
import com.jalrelia.client.ui.settings.InternalReportActivity;
import com.jalrelia.client.ui.weibo.WeiboCommentsListActivity;
import com.jalrelia.client.ui.widgets.HipuWebViewClient;
import com.jalrelia.client.ui.widgets.SwipableVerticalLinearLayout;
import com.jalrelia.client.util.CustomizedToastUtil;
import com.jalrelia.client.util.DislikeOptionDialog;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.NetworkUtil;
import com.jalrelia.client.util.ShareAppPicker;
import com.jalrelia.client.util.StorageUtil;
import com.jalrelia.client.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance serves as swipe listener, URL-override listener, click listener and data-source
 * listener, so all of these callbacks read and change the same fields (mIndex, mDocid, mNewsData,
 * mNewsList).
 */
public class NewsActivity extends HipuBaseActivity implements SwipableVerticalLinearLayout.OnSwipingListener,
		HipuWebViewClient.ShouldOverrideUrlListener, View.OnClickListener, NewsBaseDataSource.OnFetchCompleteListener {
	
	/**
	 * Registered as the page's "android" object on API 17 and above only. Image taps in the page
	 * reach shouldOverrideUrl the same way link taps do. Empty URLs and URLs of bundled assets or
	 * resources (the placeholder and tag images) are ignored, so only article pictures open the
	 * image viewer.
	 */
	public class JsInterface {
		@android.webkit.JavascriptInterface
		public void showPicture(String url) {
			Log.d("****", "url=" + url);
			if (!TextUtils.isEmpty(url) && !url.startsWith("file:///android_asset") 
					&& !url.startsWith("file:///android_res")) {
				shouldOverrideUrl(url);
			}
		}
	}
	
	/**
	 * The eight fragments are appended in order by formatHtmlContent, with values inserted between
	 * them. This one ends inside the stylesheet link's href attribute, so the next append must be
	 * a bare stylesheet URL.
	 */
	private static final String htmlTemplatePart1 = 
		"<!DOCTYPE HTML>\n" +
		"<html>\n"+
		"<head>\n" +
		"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
		"<meta name=\"viewport\" content=\"width=device-width,minimum-scale=1.0;\">\n" +
		"<link rel=\"stylesheet\" type=\"text/css\" href=\"";
	/**
	 * Closes the stylesheet link, loads the bundled image script and leaves the body tag open, so
	 * formatHtmlContent can insert a style attribute before part2_1 closes the tag and opens the
	 * title div.
	 */
	private static final String htmlTemplatePart2 = 
		"\" />\n" +
		"<script src=\"file:///android_asset/hipu_image.js\"></script>" +
		"</head>\n" +
		"<body ";
	
	private static final String htmlTemplatePart2_1 = 
		">\n"+
		"<div id=\"hipuTitle\">";
	private static final String htmlTemplatePart3 = 
		"</div>\n";
	private static final String htmlTemplatePart4 = 
		"<div id=\"hipuContentContainer\">"; 
	/**
	 * Ends the content container and opens the source anchor's href; the escaped article URL must
	 * follow, then part6, the escaped source name, and part7.
	 */
	private static final String htmlTemplatePart5 = 
		"</div>\n" +
		"<div id=\"hipuSourceLink\">\n" +
		"<a id=\"hipuSourceLinkAnchor\" href=\"";
	private static final String htmlTemplatePart6 = 
		"\">查看原文【";
	private static final String htmlTemplatePart7 = 
		"】</a>\n" +
		"</div>\n" +
		"<div id=\"body_end_marker__\"></div>";
	private static final String htmlTemplatePart8 = 
		"</body>\n</html>";
	
	private static final String LOG_TAG = NewsActivity.class.getName();
	public static final String ACTION_SOURCE = "docContentView";
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the share-picker result
	 * from the delete-option result by them.
	 */
	public static final int REQUEST_SHARE = 109;
	public static final int REQUEST_DELETE = 201;
	
	String mDocid;
	/**
	 * -1 means there is no notification to cancel; handlePushNews checks for it.
	 */
	int mNotifyId = -1;
	/**
	 * Position of the shown article in mNewsList. getItemAtIndex checks the bounds, but
	 * initNewsData calls get(mIndex) directly, so mIndex must be valid whenever a list is present.
	 */
	int mIndex = 0;
	/**
	 * Chooses the data source, the dataType sent with dislike and delete, the back-button
	 * behaviour and whether initNewsData runs at creation.
	 */
	int mSourceType = 0;
	String mChannelId;
	String mKeyword;
	String mSourcename;
	News mNewsData;
	/**
	 * Raw HTML body of the current article; null means it was not in the cache and has to be
	 * fetched.
	 */
	String mDocContent;

	WebView mWebView;
	ScrollView mScrollView = null;
	SwipableVerticalLinearLayout mViewContainer = null;
	TextView mtxtComments = null;
	
	View mChannelHeader = null;
	TextView mChannelTitle = null;
	ImageView mChannelImage = null;
	
	View mLoadingProgress = null;
	
	ImageButton mLikeButton = null;
	
	View mRelatedDocContainer = null;
	View mRelatedChannelContainer = null;
	/**
	 * Three slots each, because the related-news and recommended-channel sections show at most
	 * three entries.
	 */
	View[] mRelatedDocItems = new View[3];
	View[] mRelatedChannelItems = new View[3];
	View[] mRelateDocTitles = new View[3];
	
	//JSON list of channels recommended along with this article
	String mRecommendChannels; 
	
	/**
	 * Direction of the last swipe. getPrefetchDocIdlist looks after mIndex when true and before it
	 * when false. It starts true, so the first article prefetches the ones after it.
	 */
	boolean mReadForward = true;
	
	/**
	 * Flipped at once in onFavoriteClicked; handleFavoriteDocResult flips it back if the request
	 * for the current doc fails.
	 */
	boolean mbIsFavoriteDoc = false;
	
	/**
	 * Shared article list. It can come from another screen, be replaced by the data source in
	 * onFetchComplete, and lose items in deletedoc.
	 */
	LinkedList<News> mNewsList = null;
	Bundle mParams = null;
	NewsBaseDataSource mDataSource = null;

	/**
	 * Articles whose content has been requested but not yet returned. getPrefetchDocIdlist skips
	 * them so no doc is requested twice; clearPrefetchItems drops them when their
	 * GetNewsContentApi finishes, whether it succeeded or failed.
	 */
	LinkedList<News> mPrefetchItems = new LinkedList<News>();
	/**
	 * Opened writable in onCreate and closed in onDestroy; initNewsData, handleApiSuccess and
	 * getPrefetchDocIdlist all use this one handle.
	 */
	SQLiteDatabase mDb = null;
	
	/**
	 * At most three channels not yet booked, parsed from mRecommendChannels by
	 * parseRecommendChannels and drawn by showRecommendChannels.
	 */
	private ArrayList<Channel> mRecommendChannelList = new ArrayList<Channel>(3); 
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		mDocid = intent.getStringExtra("docid");
		mIndex = intent.getIntExtra("index", 0);
		mSourceType = intent.getIntExtra("source_type", 0);
		mChannelId = intent.getStringExtra("channelid");
		mKeyword = intent.getStringExtra("keywords");
		mSourcename = intent.getStringExtra("sourcename");
		
		mNewsList = null;
		mNotifyId = intent.getIntExtra("notifyId", -1);
		
		mDataSource = null;
		if (mSourceType == APIConstants.NEWS_SOURCE_PUSH) {
			handlePushNews();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores state from the bundle or reads the launch intent, binds the views, opens the
		// database, then starts loading unless the article comes from a push.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_view_layout);

		// On restore, the article and list come back as serializable objects, and the data source
		// is rebuilt from the saved type and params, then given the restored list.
		if(savedInstanceState!=null) {
			mDocid = savedInstanceState.getString("docid");
			mNewsData = (News)savedInstanceState.getSerializable("news");
			mIndex = savedInstanceState.getInt("index", 0);
			Log.v(LOG_TAG, "initial index = " + mIndex);
			mSourceType = savedInstanceState.getInt("source_type", 0);
			mChannelId = savedInstanceState.getString("channelid");
			mKeyword = savedInstanceState.getString("keywords");
			mSourcename = savedInstanceState.getString("sourcename");
			mParams = savedInstanceState.getBundle("params");
			List<News> list = (List<News>)savedInstanceState.getSerializable("news_list");
			if (list != null) {
				mNewsList = new LinkedList<News>(list);
			}
			
			mDataSource = NewsDataSourceFactory.getDataSource(mSourceType, mParams);
			if (mDataSource != null) {
				mDataSource.init(this, mNewsList);
			}

		} else {
			mDocid = getIntent().getStringExtra("docid");
			
			Log.d(LOG_TAG, "docid="+mDocid);
			mIndex = getIntent().getIntExtra("index", 0);
			Log.v(LOG_TAG, "initial index = " + mIndex);
			mSourceType = getIntent().getIntExtra("source_type", 0);
			mChannelId = getIntent().getStringExtra("channelid");
			mKeyword = getIntent().getStringExtra("keywords");
			mSourcename = getIntent().getStringExtra("sourcename");
			
			mParams = getIntent().getBundleExtra("params");
			// The calling screen leaves its list in this global slot. Taking it and clearing the
			// slot gives it to this activity alone, so a later launch cannot pick up a stale list.
			mNewsList = GlobalDataCache.getInstance().mTempNewsList;
			GlobalDataCache.getInstance().mTempNewsList = null;
			
			mDataSource = NewsDataSourceFactory.getDataSource(mSourceType, mParams);
			if (mDataSource != null) {
				mDataSource.init(this, mNewsList);
			}
			
			mNotifyId = getIntent().getIntExtra("notifyId", -1);
			if (mSourceType == APIConstants.NEWS_SOURCE_PUSH) {
				handlePushNews();
			}
		} 
		
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mViewContainer = (SwipableVerticalLinearLayout) findViewById(R.id.doc_content_container);
		mViewContainer.setOnSwipingListener(this);
		mChannelHeader = findViewById(R.id.channel_header);
		mChannelTitle = (TextView) findViewById(R.id.txtChannelTitle);
		mChannelImage = (ImageView) findViewById(R.id.imgChannelIcon);
		
		mLoadingProgress = findViewById(R.id.loading_progress);
		
		mRelatedDocContainer = findViewById(R.id.relatedNews);
		mRelatedDocItems[0] = mRelatedDocContainer.findViewById(R.id.relate_news1);
		mRelateDocTitles[0] = mRelatedDocItems[0].findViewById(R.id.txtTitle);
		mRelatedDocItems[1] = mRelatedDocContainer.findViewById(R.id.relate_news2);
		mRelateDocTitles[1] = mRelatedDocItems[1].findViewById(R.id.txtTitle);
		mRelatedDocItems[2] = mRelatedDocContainer.findViewById(R.id.relate_news3);
		mRelateDocTitles[2] = mRelatedDocItems[2].findViewById(R.id.txtTitle);
		mRelatedDocItems[0].setOnClickListener(this);
		mRelatedDocItems[1].setOnClickListener(this);
		mRelatedDocItems[2].setOnClickListener(this);
		mRelateDocTitles[0].setOnClickListener(this);
		mRelateDocTitles[1].setOnClickListener(this);
		mRelateDocTitles[2].setOnClickListener(this);
		
		mRelatedChannelContainer = findViewById(R.id.relatedChannels);
		mRelatedChannelItems[0] = mRelatedChannelContainer.findViewById(R.id.relate_channel1);
		mRelatedChannelItems[1] = mRelatedChannelContainer.findViewById(R.id.relate_channel2);
		mRelatedChannelItems[2] = mRelatedChannelContainer.findViewById(R.id.relate_channel3);
		mRelatedChannelItems[0].setOnClickListener(this);
		mRelatedChannelItems[1].setOnClickListener(this);
		mRelatedChannelItems[2].setOnClickListener(this);
		
		mWebView = (WebView)findViewById(R.id.webView1);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new HipuWebViewClient(this));
		mWebView.getSettings().setDatabaseEnabled(true);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT > 16) {	//API-17: the page reaches only the @JavascriptInterface methods
			mWebView.addJavascriptInterface(new JsInterface(), "android");
		}
		// Cached page resources are used when present, with the network only as fallback.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Blank page with the background image, shown until showDocContent loads the article.
		mWebView.loadDataWithBaseURL(null, "<html background=\"file:///android_asset/screen_bg_small.png\"></html>", "text/html", "utf-8", null);
		
		mtxtComments = (TextView)findViewById(R.id.text_comment);
		mLikeButton = (ImageButton)findViewById(R.id.button_like);
		
		HipuDBHelper dbHelper = new HipuDBHelper(this);
		mDb = dbHelper.getWritableDatabase();
		
		if (mSourceType != 9) {
		//push news are initialized once their content has been fetched
			initNewsData();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("docid", mDocid);
		outState.putString("sourcename", mSourcename);
		outState.putString("channelid", mChannelId);
		outState.putString("keywords", mKeyword);
		outState.putInt("source_type", mSourceType);
		outState.putInt("index", mIndex);
		outState.putSerializable("news", mNewsData);
		outState.putSerializable("news_list", mNewsList);
		outState.putBundle("params", mParams);
	}
	
	@Override
	protected void onDestroy() {
		saveWebViewCaches(mNewsData);
		super.onDestroy();	
		
		if (mDb != null) {
			mDb.close();
		}
	}

	/**
	 * True until the first showDocContent call. While it is true, the loading spinner replaces the
	 * scroll view, and showDocContent waits 400 ms instead of 200 ms before its delayed step.
	 */
	boolean mbFirstIn = true;
	/**
	 * Receives the completion of every task dispatched with it. Each task is removed from the
	 * activity's task list first, then handled by its type. A failed CreateChannelApi shows a
	 * toast and returns early.
	 */
	BaseTaskListener mApiListener = new BaseTaskListener() {

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			removeTaskFromList(task);
			if (task instanceof GetNewsContentApi) {
				// The spinner is hidden on failure too, so a failed first load shows the blank
				// page instead of the spinner.
				if (mbFirstIn) {
					mLoadingProgress.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
				}

				GetNewsContentApi api = (GetNewsContentApi) task;
				if (task.getResult().isSuccessful()) {
					handleApiSuccess(api);
				} else {
					int err = task.getResult().getErrorCode();
					if (err == TaskConstants.NETWORK_ERROR || err == TaskConstants.NETWORK_NOT_AVAILABLE) {
						Toast toast = Toast
								.makeText(NewsActivity.this,
										R.string.network_error,
										Toast.LENGTH_LONG);
						toast.show();
					}
				}
				// The requested docids leave mPrefetchItems on success and on failure alike, so
				// any whose content is still null can be requested again by a later prefetch.
				clearPrefetchItems(api.getDocids());
			}

			if (task instanceof LikeDocApi) {
				handleLikeDocResult(task);
			}

			if (task instanceof DislikeDocApi) {
				handleDislikeDocResult(task);
			}
			
			// On success the new channels join the user's channels, and showRecommendChannels
			// redraws the section, where isChannelBooked now shows the booked flag. The change
			// flag tells other screens the channel set changed.
			if (task instanceof CreateChannelApi) {
				CreateChannelApi api = (CreateChannelApi) task;
				if (api.getResult().isSuccessful()
						&& api.getAPIResult().isSuccessful()) {
					LinkedList<Channel> list = api.getResultList();
					if (list != null) {
						GlobalDataCache.getInstance().getDefaultUserData().addUserChannels(list);
					}
					showRecommendChannels();
					GlobalDataCache.getInstance().mHasChannelChange = true;
				} else {
					Toast.makeText(NewsActivity.this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			else if (task instanceof FavoriteDocApi
					|| task instanceof UnFavoriteDocApi) {
				handleFavoriteDocResult(task);
			}
		}

		@Override
		public void onCancel() {
		}
	};
	
	/**
	 * Shows the article named by mDocid. With a list, it takes mNewsData from mIndex and fills the
	 * channel header, comment count and like icon. It then reads cached content: if present, it
	 * shows the article and prefetches; if not, it fetches. When no News is known (link or push),
	 * it only dispatches a fetch, and handleApiSuccess calls back here once mNewsData is set. A
	 * null mDocid only shows the spinner.
	 */
	private void initNewsData() {
		if (mbFirstIn) {
			mLoadingProgress.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
		}
		
		if (mDocid != null) {
			if (mNewsList != null) {
				mNewsData = mNewsList.get(mIndex);
			}
			
			if (mNewsData != null) {
				if (mNewsData.channelId != null) {
					mChannelId = mNewsData.channelId;
					mChannelHeader.setVisibility(View.VISIBLE);
					mChannelTitle.setText(mNewsData.channelName);
					// The icon comes from the user's own channel list; the placeholder is used
					// when the channel is not among them or has no image.
					Channel c = GlobalDataCache.getInstance().getDefaultUserData().getChannelById(mNewsData.channelId);
					if (c != null && c.image != null) {
						ImageManager.getInstance().showImageForView(mChannelImage, c.image, 4);
					} else {
						mChannelImage.setImageResource(R.drawable.placeholder_68x68);
					}
				} else {
					mChannelHeader.setVisibility(View.GONE);
				}
				
				if (mChannelId == null) {
					if (mNewsData != null && mNewsData.channelId != null) {
						mChannelId = mNewsData.channelId;
					}
				}

				// The result is dereferenced directly, so the code relies on readOneNewsContent
				// returning an object even for an uncached doc, with its content null in that
				// case.
				News item = HipuDBUtil.readOneNewsContent(mDb, mDocid);
				mDocContent = item.content;
				mRecommendChannels = item.recommendChannels;
				
				if (mNewsData != null) {
					mNewsData.recommendChannels = item.recommendChannels;
					mbIsFavoriteDoc = mNewsData.isFavorite;
				}

				if (mNewsData != null) {
					mtxtComments.setText(String.valueOf(mNewsData.commentCount));

					if (mNewsData.isLike) {
						mLikeButton.setImageResource(R.drawable.news_like_h);
					} else {
						mLikeButton.setImageResource(R.drawable.news_like);
					}
				} else {
					mtxtComments.setText("0");
					mLikeButton.setImageResource(R.drawable.news_like);
				}

				// Only the current doc is requested; handleApiSuccess shows it when it arrives and
				// then prefetches.
				if (mDocContent == null) {
					GetNewsContentApi api = new GetNewsContentApi(
							mApiListener);
					addTaskToList(api);
					api.setParams(new String[] { mDocid }, false, true,
							true, true);
					api.dispatch();
				} else {
					if (mbFirstIn) {
						mLoadingProgress.setVisibility(View.GONE);
						mScrollView.setVisibility(View.VISIBLE);
					}
					showDocContent(mDocContent, mNewsData);
					// Prefetching after the page is shown lets neighbours load while this one is
					// read.
					prefetch();
				}
				
				// Runs for every article shown, including revisits, so one docid can appear more
				// than once.
				addToReadedDocList(mDocid);
			} else {
				// opened from a link in an article: no list to take the item from, fetch it first
				GetNewsContentApi api = new GetNewsContentApi(mApiListener);
				addTaskToList(api);
				api.setParams(new String[] { mDocid }, false, true, false, true);
				api.dispatch();
			}
		}
	}
	
	public void onBackClicked(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		if (mSourceType == APIConstants.NEWS_SOURCE_PUSH && 
				android.os.Build.VERSION.SDK_INT > 10 ) {	//API-11 or higher

			// opened from a push notification: go back to a running app task
			// if there is one, otherwise start the home screen
			
			ActivityManager aMgr = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);	
			List<ActivityManager.RunningTaskInfo> list = aMgr.getRunningTasks(100);
			
			if ( list != null ) {
				ActivityManager.RunningTaskInfo hipuTask = null;
				for ( ActivityManager.RunningTaskInfo item : list ) {
					final String packageName = item.baseActivity.getPackageName();
					final String className = item.baseActivity.getClassName();
					Log.v("***", "packagename=" + packageName);
					Log.v("****", "classname=" + className);
					if ( packageName != null && packageName.equals("com.jalrelia.client") ) {	//some alive app task found, skip it if it is only this news view
						if ( !className.endsWith("NewsActivity") ) {
							hipuTask = item;
							break;
						}
						else	{
							
							if ( item.numActivities > 1 ) {	//more than one activity in the stack, so not just this news view
								hipuTask = item;
								break;
							}
						}
						
					}
					
				}
				
				if ( hipuTask == null ) {
					Intent i = new Intent(this, HomeScreenActivity.class);
					// CLEAR_TASK exists from API 11, which the version check above guarantees.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
					startActivity(i);
					this.finish();
					Log.e("***", "start new home front");
					return;
				}	else {
					// After the found task comes to the front, execution falls through to
					// super.onBackPressed, which ends this activity.
					aMgr.moveTaskToFront( hipuTask.id, 0 );
					Log.e("***", "bring old to front");
				}
			}
			
		} else {
			GlobalDataCache.getInstance().mLastNewsListPosition = mIndex;
			GlobalDataCache.getInstance().mTempNewsList = null;
		}
		super.onBackPressed();
	}

	public void onShareClicked(View v) {
		// show a list of apps for user to pick.
		Intent i = new Intent(this, ShareAppPicker.class);
		i.putExtra("favoritedDoc", mbIsFavoriteDoc);
		startActivityForResult(i, REQUEST_SHARE);
	}
	
	/**
	 * Sends ACTION_SEND straight to the chosen activity. Targets whose class name contains "mail"
	 * get message/rfc822 with an HTML body holding the title, the full article content and the
	 * link. All others get plain text with only the title and link. mNewsData must be non-null.
	 * The share is reported afterwards.
	 */
	private void shareDoc(String packageName, String className) {
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		
		String shortUrl = "http://news.example/article/"+ mNewsData.docid;
		String shareBody = "\n" + getString(R.string.share_title) + " " + mNewsData.title + "\r\n"
				+ getString(R.string.original_doc_link) + shortUrl; 
		String shareTitle = getString(R.string.share_title) + " " + mNewsData.title;
		
		if (className.contains("mail")) {
			i.setType("message/rfc822");
			String header = "<p>&nbsp;</p><p>" + getString(R.string.share_title);
			String titleHtml = mNewsData.title + "</p>";
			String footer = "<p>" + getString(R.string.original_doc_link) + shortUrl + "</p>";
			
			// Html.fromHtml turns the markup into styled text, so the mail app receives formatting
			// rather than tags.
			Spanned body = Html.fromHtml(header + " " + titleHtml + mDocContent + footer);
			i.putExtra(android.content.Intent.EXTRA_TEXT, body);
			
		} else {
			i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		}
		
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
		i.putExtra(android.content.Intent.EXTRA_TITLE, shareTitle);
		
		i.setClassName(packageName, className);
		startActivity(i);
		
		ReportClickEvent report = new ReportClickEvent();
		report.reportShareDoc(mDocid, mChannelId, mKeyword, packageName);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				Log.w(LOG_TAG, "user didn't pick any app for share");
			} else {
				String packageName = data.getStringExtra("package");
				String className = data.getStringExtra("activity");
				if (packageName.equals("com.jalrelia.client")) {
					//not a ext pakage, but used as sign.
					if (className.equals("hipu_report")) {
						Intent i = new Intent(this, InternalReportActivity.class);
						i.putExtra("docid", mNewsData.docid);
						i.putExtra("channelid", mNewsData.channelId);
						i.putExtra("word", mKeyword);
						i.putExtra("sourcename", mSourcename);
						i.putExtra("source_type", mSourceType);
						startActivity(i);
						return;
					} else if (className.equals("hipu_favorite")) {
						onFavoriteClicked(null);
						return;
					}
				}
				
				shareDoc(packageName, className);
			}
		} else if (requestCode == REQUEST_DELETE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				int option = data.getIntExtra("option", -1);
				if (option != -1) {
					deletedoc(option);
				}
			}
		}
	}
	
	/**
	 * Toggles like before the server answers. It sends LikeDocApi or DislikeDocApi based on the
	 * current isLike, then flips isLike and likeCount locally and updates the button and the local
	 * recommended-doc store. handleLikeDocResult or handleDislikeDocResult later take the server
	 * count or undo the change. dataType maps popular sources to 1, keyword sources to 3 and all
	 * others to 0, as in deletedoc.
	 */
	public void onLikeClicked(View v) {
		if (!mNewsData.isLike) {
			LikeDocApi api = new LikeDocApi(mApiListener);
			api.setParams(mDocid, mChannelId);
			addTaskToList(api);
			api.dispatch();
		} else {
			DislikeDocApi api = new DislikeDocApi(mApiListener);
			int dataType = 0;
			if (mSourceType == APIConstants.NEWS_SOURCE_POPULAR) {
				dataType = 1;
			} else if (mSourceType == APIConstants.NEWS_SOURCE_KEYWORD) {
				dataType = 3;
			}
			api.setParams(mDocid, mChannelId, dataType, -1, true, null);
			addTaskToList(api);
			api.dispatch();
		}
		
		GlobalDataCache.getInstance().mRecommendNewsChanged = true;
		
		ReportClickEvent report = new ReportClickEvent();
		// isLike still holds its value from before the click here; each branch flips it.
		if (mNewsData.isLike) {
			mLikeButton.setImageResource(R.drawable.selector_news_dislike);
			report.reportDislikeDoc(mDocid, mChannelId, ACTION_SOURCE);
			HipuDBUtil.removeRecommendedDoc(mDocid);
			mNewsData.isLike = false;
			mNewsData.likeCount--;
		} else {
			mLikeButton.setImageResource(R.drawable.selector_news_like);
			report.reportLikeDoc(mDocid, mChannelId, ACTION_SOURCE);
			mNewsData.isLike = true;
			mNewsData.likeCount++;
			HipuDBUtil.saveRecommendDoc(mNewsData);
			
			CustomizedToastUtil.showRecommendDeletePrompt(v.getContext(), true);
		}
		
		// A count driven below zero is set to 1, e.g. 0 unliked gives -1, which becomes 1.
		if (mNewsData.likeCount < 0) {
			mNewsData.likeCount = 1;
		}
		
		// Stored list metadata is updated only for items with a positive topicId.
		if (mNewsData != null && mNewsData.topicId > 0) {
			HipuDBUtil.updateNewsLike(mNewsData.topicId, mNewsData);
		}
	}

	/**
	 * The dialog's chosen option comes back under REQUEST_DELETE and reaches deletedoc.
	 */
	public void onDeleteClicked(View v) {
		Intent i = new Intent(this, DislikeOptionDialog.class);
		startActivityForResult(i, REQUEST_DELETE);
	}
	
	/**
	 * Sends the delete with no listener, so its result is never handled. It removes the first list
	 * entry with this docid, so the shared list no longer shows it. It drops stored metadata only
	 * when topicId is positive and mIndex is not 0, reports the action and closes the screen.
	 */
	public void deletedoc(int option) {
		DeleteDocApi api = new DeleteDocApi(null);
		int dataType = 0;
		if (mSourceType == APIConstants.NEWS_SOURCE_POPULAR) {
			dataType = 1;
		} else if (mSourceType == APIConstants.NEWS_SOURCE_KEYWORD) {
			dataType = 3;
		}
		api.setParams(mDocid, mChannelId, dataType, option, true, null);		
		addTaskToList(api);
		api.dispatch();
		
		if(mNewsList!=null) {
			for(int i=0; i<mNewsList.size(); ++i) {
				News item = mNewsList.get(i);
				if (TextUtils.equals(item.docid,mDocid)) {
					mNewsList.remove(i);
					break;
				}
			}
		}
		
		ReportClickEvent report = new ReportClickEvent();
		report.reportDeleteDoc(mDocid, mChannelId, ACTION_SOURCE);

		if (mNewsData != null && mNewsData.topicId > 0 && mIndex!=0) {
			HipuDBUtil.removeOneNewsMetaData(mDocid);
		}
		finish();
	}
	
	/**
	 * Opens the comments list with the doc id, comment count and ready-made share text of title
	 * plus short link; mNewsData must be non-null.
	 */
	public void onCommentClicked(View v) {
		Intent i = new Intent(this, WeiboCommentsListActivity.class);
		i.putExtra("docid", mDocid);
		i.putExtra("comment_count", mNewsData.commentCount);
		
		String shortUrl = "http://news.example/article/"+ mNewsData.docid;
		String shareData = "【"+mNewsData.title + shortUrl + "】" + getString(R.string.from_hipu);
		
		i.putExtra("shareData", shareData);
		startActivity(i);
		
		ReportClickEvent report = new ReportClickEvent();
		report.reportReadComment(mDocid, mChannelId, mKeyword);
	}
	

	
	/**
	 * Updates the local favorites table and flips mbIsFavoriteDoc before the server answers;
	 * handleFavoriteDocResult shows the outcome. For channel sources the channel id is reported in
	 * the second position, for all others in the third.
	 */
	public void onFavoriteClicked(View v) {
		if (mbIsFavoriteDoc) {
			UnFavoriteDocApi api = new UnFavoriteDocApi(mApiListener);
			addTaskToList(api);
			api.setDocId(mDocid, "news");
			api.dispatch();
			
			//remove from db
			HipuDBUtil.removeFavoriteDoc(mDocid);
		} else {
			FavoriteDocApi api = new FavoriteDocApi(mApiListener);
			addTaskToList(api);
			api.setDocId(mDocid, "news");
			api.dispatch();
			
			//save to db
			HipuDBUtil.saveFavoriteDoc(mNewsData);
		}
		
		mbIsFavoriteDoc = !mbIsFavoriteDoc;
		
		ReportClickEvent report = new ReportClickEvent();
		if(mSourceType==APIConstants.NEWS_SOURCE_CHANNEL) {
			report.reportFavoriteDoc(mDocid, mChannelId, "", mbIsFavoriteDoc);
		} else {
			report.reportFavoriteDoc(mDocid, "", mChannelId, mbIsFavoriteDoc);
		}
		
		
		// Tells other screens their favorites view is stale.
		GlobalDataCache.getInstance().mFavoriteNewsChanged = true;
	}
	
	/**
	 * Toasts success or failure, then rolls mbIsFavoriteDoc back if the request for the current
	 * doc failed. On success it sets isFavorite on the first list item with that docid. An empty
	 * docid stops after the toast.
	 */
	private void handleFavoriteDocResult(BaseTask task) {
		boolean bSucc = false;
		boolean bFavorite = false;
		String docid = null;
		if(task instanceof FavoriteDocApi) {
			bFavorite = true;
			FavoriteDocApi api = (FavoriteDocApi)task;
			if(api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
				bSucc = true;
			}
			docid = api.getDocId();
		} else {
			bFavorite = false;
			UnFavoriteDocApi api = (UnFavoriteDocApi)task;
			if(api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
				bSucc = true;
			}
			docid = api.getDocId();
		}
		
		if (bSucc) {
			Toast.makeText(this, R.string.operation_succ, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
		}
		
		if(TextUtils.isEmpty(docid)) {
			return;
		}
		
		// mDocid may have changed by swiping since the request was sent; the rollback only applies
		// when the answer concerns the article still shown.
		if (mDocid.equals(docid)) {
			//it's the current article
			if (!bSucc) {
				//restore state
				mbIsFavoriteDoc = !mbIsFavoriteDoc;
			}
		}
		
		if (mNewsList == null || !bSucc) {
			return;
		}
		Iterator<News> iterator = mNewsList.iterator();
		while (iterator.hasNext()) {
			News item = iterator.next();
			if (item.docid.equals(docid)) {
				item.isFavorite = bFavorite;
				break;
			}
		}
	}
	
	/**
	 * On success, the server's like count replaces the local guess, on mNewsData if it is the same
	 * doc, else on the matching list item. On failure, it shows a network toast if needed, resets
	 * the button for the current doc and undoes the optimistic like (isLike false, count down by
	 * one) if the item is still liked. mNewsData must be non-null.
	 */
	private void handleLikeDocResult(BaseTask task) {
		LikeDocApi api = (LikeDocApi)task;
		String docid = api.getDocid();
		if(api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
			if (TextUtils.equals(mNewsData.docid, docid)) {
				mNewsData.likeCount = api.getLikeCount(); 
			} else if (mNewsList != null) {
				Iterator<News> iterator = mNewsList.iterator();
				while (iterator.hasNext()) {
					News item = iterator.next();
					if (TextUtils.equals(item.docid, docid)) {
						item.likeCount = api.getLikeCount();
						break;
					}
				}
			}
		} else {
			int err = task.getResult().getErrorCode();
			if (err == TaskConstants.NETWORK_ERROR || err == TaskConstants.NETWORK_NOT_AVAILABLE) {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			News newsItem = null;
			if (TextUtils.equals(mNewsData.docid, docid)) {
				newsItem = mNewsData;
				mLikeButton.setImageResource(R.drawable.news_like);
			} else if (mNewsList != null) {
				Iterator<News> iterator = mNewsList.iterator();
				while (iterator.hasNext()) {
					News item = iterator.next();
					if (TextUtils.equals(item.docid, docid)) {
						newsItem = item;
						break;
					}
				}
			}
			if (newsItem != null && newsItem.isLike) {
				newsItem.isLike = false;
				newsItem.likeCount--;
			}
		}
	}
	
	/**
	 * Mirror of handleLikeDocResult for unlike: success stores the server count, and failure
	 * restores the liked icon and undoes the optimistic unlike (isLike true, count up by one).
	 */
	private void handleDislikeDocResult(BaseTask task) {
		DislikeDocApi api = (DislikeDocApi)task;
		String docid = api.getDocid();
		if(api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
			if (TextUtils.equals(mNewsData.docid, docid)) {
				mNewsData.likeCount = api.getNewLikeCount(); 
			} else if (mNewsList != null) {
				Iterator<News> iterator = mNewsList.iterator();
				while (iterator.hasNext()) {
					News item = iterator.next();
					if (TextUtils.equals(item.docid, docid)) {
						item.likeCount = api.getNewLikeCount();
						break;
					}
				}
			}
		} else {
			int err = task.getResult().getErrorCode();
			if (err == TaskConstants.NETWORK_ERROR || err == TaskConstants.NETWORK_NOT_AVAILABLE) {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			News newsItem = null;
			if (TextUtils.equals(mNewsData.docid, docid)) {
				newsItem = mNewsData;
				mLikeButton.setImageResource(R.drawable.news_like_h);
			} else if (mNewsList != null) {
				Iterator<News> iterator = mNewsList.iterator();
				while (iterator.hasNext()) {
					News item = iterator.next();
					if (TextUtils.equals(item.docid, docid)) {
						newsItem = item;
						break;
					}
				}
			}
			if (newsItem != null && !newsItem.isLike) {
				newsItem.isLike = true;
				newsItem.likeCount++;
			}
		}
	}
	
	/**
	 * Removes at most one pending entry per docid and skips null ids, which getPrefetchDocIdlist
	 * leaves in unused array slots. The removal goes through the list rather than the iterator,
	 * and is followed at once by break, so the iterator is never advanced over the changed list.
	 */
	private void clearPrefetchItems(String[] docids) {
		if (docids == null) {
			return;
		}
		
		for (String docid : docids) {
			if (docid == null) {
				continue;
			}
			
			Iterator<News> iterator = mPrefetchItems.iterator();
			while (iterator.hasNext()) {
				News item = iterator.next();
				if (item.docid.equals(docid)) {
					mPrefetchItems.remove(item);
					break;
				}
			}
		}
	}
	
	/**
	 * Handles a content response only when the server error code is 0. For the current doc, the
	 * returned item becomes mNewsData if none was known (link or push); otherwise only the content
	 * and channels are taken. The article is then built through initNewsData for push or listless
	 * launches, else shown directly. Other items fill the content of matching pending prefetch
	 * entries. Every item is stored in the database.
	 */
	private void handleApiSuccess(GetNewsContentApi api) {
		if (api.getAPIResult().getErrorCode() == 0) {
			LinkedList<News> list = api.getResultList();
			if (list == null) {
				return;
			}
			
			for (int i = 0; i < list.size(); i++) {
				News item = list.get(i);
				if (item.docid.equals(mDocid)) {
					if (mNewsData == null) {
						mNewsData = item;
						mDocContent = item.content;
					} else {
						mDocContent = item.content;
						mRecommendChannels = item.recommendChannels;
					}

					if (mSourceType == APIConstants.NEWS_SOURCE_PUSH || mNewsList == null) {
						initNewsData();
					} else {
						showDocContent(mDocContent, mNewsData);
					}
				} else {
					//fill in the content of pending prefetched items
					Iterator<News> iterator = mPrefetchItems.iterator();
					while (iterator.hasNext()) {
						News news = iterator.next();
						if (news.docid.equals(item.docid)){
							news.content = item.content;
						}
					}
				}
				
				HipuDBUtil.saveOneNewsContent(mDb, item.docid, item.content, item.recommendChannels);
			}
		}
		// Runs even when the server returned an error code. Docs that are still pending or already
		// filled are skipped, so repeated calls request only new ids.
		prefetch();
	}
	
	/**
	 * Returns null when there is no list or the index is out of range; the swipe methods use this
	 * to detect the ends of the list.
	 */
	private News getItemAtIndex(int index) {
		News newsItem = null;
		if (mNewsList != null) {
			Log.v(LOG_TAG, "get news item " + index + " newsList lenght:" + mNewsList.size());
			if (index >= 0 && index < mNewsList.size()) {
				newsItem = mNewsList.get(index);		
			}
		}
		return newsItem;
	}
	
	@Override
	public void showPreviousItem() {
		int previous = mIndex - 1;
		if (getItemAtIndex(previous) != null && "recommend_channel".equals(getItemAtIndex(previous).docid)) {
			previous--;	// the list's recommended-channel row is no article
		}
		News previousItem = getItemAtIndex(previous);
		if (previousItem == null) {
			Toast toast = Toast.makeText(this, R.string.first_page_notice, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			mIndex = previous;
			mDocid = previousItem.docid;
			News old = mNewsData;
			mNewsData = previousItem;
			initNewsData();
			saveWebViewCaches(old);
			mReadForward = false;
			reportReadDoc();
		}
	}

	@Override
	public void showNextItem() {
		Log.v(LOG_TAG, "current index:" + mIndex);
		int next = mIndex + 1;
		if (getItemAtIndex(next) != null && "recommend_channel".equals(getItemAtIndex(next).docid)) {
			next++;	// the list's recommended-channel row is no article
		}
		News nextItem = getItemAtIndex(next);
		if (nextItem == null) {
			Toast toast = Toast.makeText(this, R.string.last_page_notice, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			mIndex = next;
			mDocid = nextItem.docid;
			News old = mNewsData;
			mNewsData = nextItem;
			initNewsData();
			saveWebViewCaches(old);
			mReadForward = true;
			
			if (mIndex > mNewsList.size() - 10 && mDataSource != null && !mDataSource.isNoMoreRecords()) {
				mDataSource.fetchNextPage();
			}
			reportReadDoc();
		}
	}
	
	private void reportReadDoc() {
		ReportClickEvent report = new ReportClickEvent();
		report.reportReadDoc(mDocid, mChannelId,
				mKeyword, ACTION_SOURCE, ACTION_SOURCE, null);
	}

	/**
	 * Clears the WebView, hides both recommendation sections and scrolls to the top before loading
	 * the new page. After 200 ms, or 400 ms the first time, it scrolls to the top again and fills
	 * related docs and channels. The runnable reads mNewsData when it runs, not the news argument.
	 */
	private void showDocContent(String docContent, News news) {
		mWebView.loadData("<html></html>", "text/html", "utf-8"); //clear
		mRelatedChannelContainer.setVisibility(View.GONE);
		mRelatedDocContainer.setVisibility(View.GONE);
		mScrollView.scrollTo(0, 0);
		
		String tmp = formatHtmlContent(docContent, news);
		
		mWebView.loadDataWithBaseURL(null, tmp, "text/html", "UTF-8", null);
		
		int delay = 200;
		if (mbFirstIn) {
			delay = 400;
			mbFirstIn = false;
		}
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
				showRelatedDocs(mNewsData);
				parseRecommendChannels();
				showRecommendChannels();
			}
		}, delay);
	}

	/**
	 * Builds the full page. Before API 11, image sources are first pointed at cached files. The
	 * stylesheet follows the account's font size, with medium as default. Title, source, date, URL
	 * and source name are HTML-escaped, while the article body is inserted as raw HTML. docContent
	 * must be non-null, since replaceKeywordTagImageUrl calls indexOf on it.
	 */
	private String formatHtmlContent(String docContent, News news) {
		String txt = docContent;
		if (android.os.Build.VERSION.SDK_INT < 11) {
			txt = replaceImageUrls(docContent, news);
		}
		txt = replaceKeywordTagImageUrl(txt);
		StringBuilder html = new StringBuilder();
		html.append(htmlTemplatePart1);
		
		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		int fontSizeOption = acc.fontSize;
		switch (fontSizeOption) {
		case HipuConstants.FONT_SIZE_SMALL:
			html.append("file:///android_asset/hipu-content-style-small.css");
			break;
		case HipuConstants.FONT_SIZE_MIDDLE:
			html.append("file:///android_asset/hipu-content-style-medium.css");
			break;
		case HipuConstants.FONT_SIZE_LARGE:
			html.append("file:///android_asset/hipu-content-style-large.css");
			break;
		case HipuConstants.FONT_SIZE_SUPER_LARGE:
			html.append("file:///android_asset/hipu-content-style-largest.css");
			break;
		default:
			html.append("file:///android_asset/hipu-content-style-medium.css");
			break;
		}
		
		html.append(htmlTemplatePart2);
		html.append(" style=\"font-family: FZLTHK--GBK1-0;\"");
		html.append(htmlTemplatePart2_1);
		html.append(escapeHtml(news.title));
		html.append(htmlTemplatePart3);
		if(news.source != null) {
			// The source is URL-encoded, then HTML-escaped because it sits inside an href. The
			// link ends in "&type=source", which shouldOverrideUrl recognises to open that
			// source's list.
			String encodedSource = escapeHtml(URLEncoder.encode(news.source));
			html.append("<div id=\"hipuSubTitle\"><div id=\"hipuSubTitleSource\"><a href=\"http://news.example/?display=")
			    .append(encodedSource).append("&amp;word_id=").append(encodedSource)
			    .append("&amp;type=source\">").append(escapeHtml(news.source)).append("</a></div>")
			    .append("<div id=\"hipuSubTitleDate\">&nbsp;");
			if (news.date != null) {
				html.append(escapeHtml(news.date));
			}
			html.append("</div></div>");
		}
		html.append("<div id=\"hipuHeaderDivider\"><image  style=\"height: 2px;\" src=\"file:///android_asset/splitter.png\"/></div>");
		html.append(htmlTemplatePart4);
		html.append(txt);
		html.append(htmlTemplatePart5);
		html.append(escapeHtml(news.url));
		html.append(htmlTemplatePart6);
		html.append(escapeHtml(news.source));
		html.append(htmlTemplatePart7);
		html.append(htmlTemplatePart8);
		
		Log.v(LOG_TAG, html.toString());
		return html.toString();
	}
	
	/**
	 * String.valueOf turns a null value into the text "null", so a missing field shows up as that
	 * word instead of throwing.
	 */
	private static String escapeHtml(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Returns INVISIBLE when the WebView is shorter than 90% of the screen height, else GONE; e.g.
	 * on a 1920-pixel screen the threshold is 1728 pixels.
	 */
	private int getHideType(News news) {
		DisplayMetrics metrics = HipuApplication.getApplication().getDisplayMetrics(); 
		int hideType = View.GONE;
		if (mWebView.getHeight() < metrics.heightPixels * 0.9) {
			hideType = View.INVISIBLE;
		}
		return hideType;
	}
	
	/**
	 * Shows up to three related items and hides the unused slots; relatedNewsList must be
	 * non-null.
	 */
	private void showRelatedDocs(News news) {
		getHideType(news);

		if (news.relatedNewsList.size() < 1) {
			mRelatedDocContainer.setVisibility(View.GONE);
		} else {
			mRelatedDocContainer.setVisibility(View.VISIBLE);
			int len = news.relatedNewsList.size();
			for (int i = 0; i < 3; i++) {
				if (i < len) {
					News item = news.relatedNewsList.get(i);
					showRelateDocItem(mRelatedDocItems[i], item);
					mRelatedDocItems[i].setVisibility(View.VISIBLE);
				} else {
					mRelatedDocItems[i].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The title view is tagged with the related News and the source view with its source text;
	 * both send clicks to onClick.
	 */
	private void showRelateDocItem(View viewContainer, News relatedItem) {
		TextView txtTitle = (TextView) viewContainer.findViewById(R.id.txtTitle);
		TextView txtSource = (TextView) viewContainer.findViewById(R.id.txtSource);
		TextView txtDate = (TextView) viewContainer.findViewById(R.id.txtTime);
		
		txtTitle.setText(relatedItem.title);
		txtTitle.setTag(relatedItem);
		txtTitle.setOnClickListener(this);
		
		txtSource.setText(relatedItem.source);
		txtSource.setTag(relatedItem.source);
		txtSource.setOnClickListener(this);
		
		txtDate.setText(TimeUtil.convertNewsTime(relatedItem.date, this, 
				GlobalDataCache.getInstance().mServerTimeOffset));
	}
	
	/**
	 * Points the first keyword-tag image at the bundled asset. A match at index 0 is not replaced,
	 * because the test is > 0.
	 */
	private String replaceKeywordTagImageUrl(String txt) {
		String result = txt;
		if (txt.indexOf("src=\"news_keyword_tag.png\"") > 0) {
			result = txt.replaceFirst("src=\"news_keyword_tag.png\"", 
					"src=\"file:///android_asset/news_keyword_tag.png\"");
		}
		return result;
	}

	/**
	 * Before API 11, it rewrites image sources in the article body. It gathers the news image URLs
	 * that have a cached file, plus, when images should not be downloaded, those without one. It
	 * then scans for "img", the following src=" and the closing quote-space. The first gathered
	 * URL contained in that src is replaced by the cached file's path, or by the bundled
	 * placeholder when there is no file. At most 40 tags are handled.
	 */
	private String replaceImageUrls(String docContent, News news) {
		String txt = docContent;
		String path = StorageUtil.getImageCachePath();
		if (news != null && news.imageUrls != null) {
			int count = news.imageUrls.size();
			if (count < 1) {
				return docContent;
			}
			
			String[] urls = new String[count];
			File[] files = new File[count];
			int pos = 0;
			int oldUrlLen = 0;
			
			for (String item : news.imageUrls) {
				File f = new File(StorageUtil.getCacheFileName(item, 2));
				if (f.exists()) {
					urls[pos] = item;
					files[pos] = f;
					pos++;
				} else if (!NetworkUtil.shouldDownloadImage()) {
					urls[pos] = item;
					files[pos] = null;
					pos++;
				}
			}
			
			if (pos < 1) {
				return docContent;
			}
			
			int imgTagIndex = 0;
			int srcStart = 0;
			int srcEnd = 0;
			int loopCount = 0;
			
			while((imgTagIndex = txt.indexOf("img", srcEnd)) >= 0) {
				if (++loopCount > 40) {	//expect max 40
					break;
				}
				if((srcStart = txt.indexOf("src=\"", imgTagIndex)) < 0) {
					break;
				}
				// Without a closing quote-space after src, the search position moves past the
				// current match so the loop still advances.
				if ((srcEnd = txt.indexOf("\" ", srcStart)) < 0) {
					if (srcStart < imgTagIndex) {
						srcEnd = imgTagIndex + 3;
						imgTagIndex = imgTagIndex + 3;
						continue;
					} else {				
						srcEnd = srcStart + 1;
						continue;
					}
				}
				
				// The 5 added to srcStart skips the src=" prefix, so tmpString is only the URL
				// text.
				String tmpString = txt.substring(srcStart + 5, srcEnd);
				oldUrlLen = tmpString.length();
				for (int i = 0; i < pos; i++) {
					// Matching by containment lets a src that wraps the image URL in extra text
					// still match.
					if(tmpString.indexOf(urls[i]) >= 0) {
						if (files[i] != null) {
							tmpString = txt.substring(0, srcStart + 5)
							+ "file://" + files[i].getAbsolutePath() + txt.substring(srcEnd);
						} else {
							//still a network pic & no network image
							tmpString =  txt.substring(0, srcStart + 5) 
							+ "file:///android_res/drawable/placeholder_640x360.png" + txt.substring(srcEnd);
						}
						txt = tmpString;
						srcEnd += path.length() - oldUrlLen;
						break;
					}
				}
			}
		}
		return txt;		
	}
	
	/**
	 * Only before API 11, and only for articles with images: a background task opens the WebView's
	 * own cache database read-only. For each image with no app cache file, it finds the WebView's
	 * cached file by URL, copies it to the app's cache file name and deletes the WebView copy. A
	 * failure to open the database ends the task; a failure on one image only skips that image.
	 */
	private void saveWebViewCaches(final News item) {
		if (android.os.Build.VERSION.SDK_INT > 10	//API-11
				|| item.imageUrls == null || item.imageUrls.size() < 1) {
			return;
		}
		
		AsyncTask<Object, Void, Void> cacheTask = new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object... params) {
				News item = (News)params[0];
				String dbpath = HipuApplication.getApplication().getDatabasePath("webviewCache.db").getAbsolutePath();
				SQLiteDatabase db;
				try {
					db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				
				for (int i = 0; i < item.imageUrls.size(); i++) {
					String url = item.imageUrls.get(i);
					String fileName = StorageUtil.getCacheFileName(url, 2);
					File f = new File(fileName);
					if (f.exists()) {
						continue;
					}
					
					String sql = "select filepath from cache where url like ?;";
					// The LIKE pattern matches any stored URL containing this one; only the first
					// row is used.
					Cursor c = db.rawQuery(sql, new String[] { "%" + url + "%" });
					if (c == null) {
						continue;
					}
					
					if (c != null && c.moveToFirst()) {
						String webCacheName = c.getString(0);
						String fullWebCacheName = HipuApplication.getApplication().getCacheDir().getAbsolutePath() 
						+ "/webviewCache/" + webCacheName;
						try {
							f.createNewFile();
							byte[] bt = new byte[1024];
							FileInputStream in = new FileInputStream(fullWebCacheName);
							FileOutputStream out = new FileOutputStream(f);
							int len;
							while ((len=in.read(bt)) > 0) {
								out.write(bt, 0, len);
							}
							out.close();
							in.close();
							
							File orgFile = new File(fullWebCacheName);
							orgFile.delete();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					c.close();
				}
				db.close();
				return null;
			}
		};
		cacheTask.execute(item);
	}
	
	@Override
	public boolean shouldOverrideUrl(String url) {
		int idx = url.indexOf("&type=news");
		if (url.startsWith("http://news.example/news_") && idx > 0 ) {
			// Takes everything after the 20-character host prefix up to "&type=news" as the id.
			String newsId = url.substring(20, idx);
			Intent i = new Intent(this, NewsActivity.class);
			i.putExtra("news", mNewsData);
			i.putExtra("source_type", APIConstants.NEWS_SOURCE_RELATED_NEWS);
			i.putExtra("docid", newsId);
			// Clears the shared slot, so the new activity starts without a list and fetches the
			// article by id.
			GlobalDataCache.getInstance().mTempNewsList = null;
			startActivity(i);
		}
		
		else {
			if (url.startsWith("http://news.example/?display=")) {
				if (url.endsWith("&type=token")) {
					idx = url.indexOf("word_id=", 20);
					if (idx > 0) {
						// The display value starts at 29, the 20-character host prefix plus 9 for
						// "?display=", and ends one before word_id to drop the "&"; the word id
						// ends 11 characters from the end, the length of "&type=token".
						String temp = url.substring(29, idx-1);
						String display = URLDecoder.decode(temp);
						Log.v(LOG_TAG, "word=" + display);
						String wordId = URLDecoder.decode(url.substring(idx+8, url.length()-11));
						Log.v(LOG_TAG, "wordId=" + wordId);
						
						Intent i = new Intent(this, ContentListActivity.class);
						i.putExtra("source_type", APIConstants.NEWS_SOURCE_KEYWORD);
						i.putExtra("keywords", wordId);
						i.putExtra("display", display);
						startActivity(i);
						
						ReportClickEvent report = new ReportClickEvent();
						report.reportListWordNews(display, mNewsData.docid, mChannelId, ACTION_SOURCE);
						
						return true;
					}
				} else if (url.endsWith("&type=source")) {
					idx = url.indexOf("word_id=", 20);
					if (idx > 0) {
						String temp = url.substring(29, idx-1);
						String display = URLDecoder.decode(temp);
						Log.v(LOG_TAG, "source=" + display);
						// 12 is the length of "&type=source".
						String wordId = URLDecoder.decode(url.substring(idx+8, url.length()-12));
						Log.v(LOG_TAG, "word_id=" + wordId);
						
						Intent i = new Intent(this, ContentListActivity.class);
						i.putExtra("source_type", APIConstants.NEWS_SOURCE_SOURCE);
						i.putExtra("sourcename", wordId);
						i.putExtra("display", display);
						startActivity(i);
						return true;
					}
				}
			}
			
			// Display links that match neither type fall through to these generic branches.
			if ((url.startsWith(APIConstants.HIPU_IMAGE_SERVER)) || (url.startsWith("file:///"))) {
				saveWebViewCaches(mNewsData);
				Intent i = new Intent(this, EnlargeImageViewActivity.class);
				i.putExtra("url", url);
				i.putExtra("news", mNewsData);
				startActivity(i);
			}
			
			else {
				Intent i = new Intent(this, HipuWebViewActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
		}
		
		return true;
	}
	
	/**
	 * The docid joins the global visited list. Trimming happens before adding: at 600 entries, 500
	 * are removed from the front, leaving 100, and the new id makes 101.
	 */
	private void addToReadedDocList(String docid) {
		// as docs usually are far more reading than presenting,
		//we maintain a list to record those already read articles to reduce the total number 
		ArrayList<String> list = GlobalDataCache.getInstance().mVisitedDocList;
		if (list == null) {
			list = new ArrayList<String>(600);	//assume 600 doc capacity
		}
		
		// keep at most 600 docs, when full discard the oldest 500
		if(list.size() > 599) {
			for (int i=0; i<500; ++i) {
				list.remove(0);
			}
		}
		Log.v(LOG_TAG, "already readed list size="+list.size());
		list.add(docid);
	}

	/**
	 * All prefetch ids go out in one request; its results come back through handleApiSuccess,
	 * which fills the pending items.
	 */
	private void prefetch() {
		String[] ids = getPrefetchDocIdlist();
		if (ids != null) {
			GetNewsContentApi api = new GetNewsContentApi(mApiListener);
			api.setParams(ids, false, true, true, true);
			addTaskToList(api);
			api.dispatch();
		}
	}
	
	/**
	 * Forward, it looks at the three items after mIndex; backward, at the three before it. E.g.
	 * forward with mIndex 10 and size 12: max = min(14, 12) = 12, so only index 11 is checked.
	 * Backward with mIndex 2: min = max(-2, -1) = -1, so indexes 1 and 0 are checked. Items with
	 * content, or already pending, are skipped. Cached content fills items in place, and the rest
	 * are requested and marked pending. Unused array slots stay null, and no ids gives null.
	 */
	private String[] getPrefetchDocIdlist() {
		String[] ids = null;		
		if (mNewsList == null) {
			return ids;
		}

		ids = new String[4];
		int find = 0;
		int len = mNewsList.size();
		if (mReadForward) {
			int max = Math.min(mIndex + 4, len);
			for (int i = mIndex + 1; i < max; i++) {
				News item = mNewsList.get(i);
				if (item.content == null && !mPrefetchItems.contains(item)) {
					News tmpNews = HipuDBUtil.readOneNewsContent(mDb, item.docid);
					if (!TextUtils.isEmpty(tmpNews.content)) {
						item.content = tmpNews.content;
						item.recommendChannels = tmpNews.recommendChannels;
					}
					else {
						ids[find++] = item.docid;
						mPrefetchItems.add(item);
					}
				}
			}
		} else {
			int min = Math.max(mIndex - 4, -1);
			for (int i = mIndex - 1; i > min; i--) {
				News item = mNewsList.get(i);
				if (item.content == null && !mPrefetchItems.contains(item)) {
					News tmpNews = HipuDBUtil.readOneNewsContent(mDb, item.docid);
					if (!TextUtils.isEmpty(tmpNews.content)) {
						item.content = tmpNews.content;
						item.recommendChannels = tmpNews.recommendChannels;
					}
					else {
						ids[find++] = item.docid;
						mPrefetchItems.add(item);
					}	
				}
			}
		}
		if (find == 0) {
			ids = null;
		}
		
		return ids;
	}
	
	
	/**
	 * Does nothing when the article has no channel id.
	 */
	public void onShowChannel(View v) {
		if(mNewsData!=null && !TextUtils.isEmpty(mNewsData.channelId)) {
			Intent i = new Intent(this, ContentListActivity.class);
			i.putExtra("source_type", APIConstants.NEWS_SOURCE_CHANNEL);
			i.putExtra("channelid", mNewsData.channelId);
			i.putExtra("channelname", mNewsData.channelName);
			startActivity(i);
			
			ReportClickEvent report = new ReportClickEvent();
			report.reportListChannelNews(mNewsData.channelId, ACTION_SOURCE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.relate_news1 || id == R.id.relate_news2
				|| id == R.id.relate_news3) {
			int idx = 2;
			if (id == R.id.relate_news1) {
				idx = 0;
			} else if (id == R.id.relate_news2) {
				idx = 1;
			}
			showRelatedDocContent(idx);
		}
		
		else if (v.getId() == R.id.txtTitle) {
			int idx = 0;
			if (v == mRelateDocTitles[1]) {
				idx = 1;
			} else if (v == mRelateDocTitles[2]) {
				idx = 2;
			}
			showRelatedDocContent(idx);
		}
		
		else if (id == R.id.relate_channel1 || id == R.id.relate_channel2 || id == R.id.relate_channel3) {
			int idx = 2;
			if (id == R.id.relate_channel1) {
				idx = 0;
			} else if (id == R.id.relate_channel2) {
				idx = 1;
			}
			Channel c = mRecommendChannelList.get(idx);
			Intent i = new Intent(this, ContentListActivity.class);
			i.putExtra("channelid", c.id);
			i.putExtra("channelname", c.name);
			i.putExtra("source_type", APIConstants.NEWS_SOURCE_CHANNEL);
			startActivity(i);
			
			new ReportClickEvent().reportClick("viewRecommendChannel", ACTION_SOURCE);
		}
		
	}
	
	/**
	 * Hands the related list to the new activity through the global temporary slot, which its
	 * onCreate takes, so the reader can swipe within the related articles from the clicked
	 * position. The cast requires the list to be a LinkedList at runtime. The read is reported
	 * with every related docid as its scope.
	 */
	private void showRelatedDocContent(int idx) {
		Intent i = new Intent(this, NewsActivity.class);
		i.putExtra("source_type", APIConstants.NEWS_SOURCE_RELATED_NEWS);
		News item = mNewsData.relatedNewsList.get(idx);
		GlobalDataCache.getInstance().mTempNewsList = (LinkedList<News>) mNewsData.relatedNewsList;
		i.putExtra("docid", item.docid);
		i.putExtra("index", idx);
		startActivity(i);
		
		String[] allScope = new String[mNewsData.relatedNewsList.size()];
		for (int j = 0; j < mNewsData.relatedNewsList.size(); j++) {
			allScope[j] = mNewsData.relatedNewsList.get(j).docid;
		}
		ReportClickEvent report = new ReportClickEvent();
		report.reportReadDoc(item.docid, null, null, ACTION_SOURCE, ACTION_SOURCE,
				allScope);
	}
	
	/**
	 * Draws up to three recommended channels. Booked ones show the booked flag, and unbooked ones
	 * get a button that dispatches CreateChannelApi, whose result redraws this section. onResume
	 * calls it too, so coming back from another screen refreshes the booked state without parsing
	 * the list again.
	 */
	private void showRecommendChannels() {
		int len = mRecommendChannelList.size();
		if (len < 1) {
			mRelatedChannelContainer.setVisibility(View.GONE);
			return;
		}
		
		mRelatedChannelContainer.setVisibility(View.VISIBLE);
		//related docs left invisible only to keep their space; collapse them now
		if (mRelatedDocContainer.getVisibility() == View.INVISIBLE) {
			mRelatedDocContainer.setVisibility(View.GONE);
		}
		for (int i = 0; i < 3; i++) {
			View itemView = mRelatedChannelItems[i];
			if (i < len) {
				Channel item = mRecommendChannelList.get(i);
				itemView.setVisibility(View.VISIBLE);
				ImageView icon = (ImageView)itemView.findViewById(R.id.imgIcon);
				TextView txtViewTitle = (TextView)itemView.findViewById(R.id.txtTitle);
				TextView txtViewWords= (TextView)itemView.findViewById(R.id.txtWords);
				Button btnBook  = (Button)itemView.findViewById(R.id.btnBook);
				ImageView imgBookFlag = (ImageView)itemView.findViewById(R.id.imgBookedFlag);
				
				ImageManager.getInstance().showImageForView(icon, item.image, 3);
				txtViewTitle.setText(item.name);
				// Keywords are joined with ", ", e.g. three keywords give "a, b, c".
				StringBuilder builder = new StringBuilder();
				if (item.keywords != null && item.keywords.size() > 0) {
					for (int j = 0; j < item.keywords.size(); j++) {
						builder.append(item.keywords.get(j).display);
						if (j < item.keywords.size() - 1) {
							builder.append(", ");
						}
					}
				}
				txtViewWords.setText(builder.toString());
				
				if (GlobalDataCache.getInstance().getDefaultUserData().isChannelBooked(item.name)) {
					btnBook.setVisibility(View.GONE);
					btnBook.setOnClickListener(null);
					imgBookFlag.setVisibility(View.VISIBLE);
				} else {
					imgBookFlag.setVisibility(View.GONE);
					btnBook.setVisibility(View.VISIBLE);
					
					btnBook.setTag(item);
					btnBook.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Channel c = (Channel) v.getTag();
							if (c != null && c.id != null) {
								CreateChannelApi api = new CreateChannelApi(mApiListener);
								addTaskToList(api);
								api.createWithExistChannel(new String[]{ c.id });
								api.dispatch();
								
								ReportClickEvent report = new ReportClickEvent();
								report.reportCreateChannel(c.id, null, ACTION_SOURCE, 0);
							}
						}
					});
				}
				
			} else {
				itemView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Rebuilds the list from the first three JSON entries only, dropping unparsable or
	 * already-booked channels, so fewer than three may remain. Malformed JSON leaves whatever was
	 * parsed before the failure.
	 */
	private void parseRecommendChannels() {
		mRecommendChannelList.clear();
		if (!TextUtils.isEmpty(mRecommendChannels)) {
			JSONArray items;
			try {
				items = new JSONArray(mRecommendChannels);
				for (int i = 0; i < items.length() && i < 3; i++) {
					Channel c = Channel.fromJSON(items.getJSONObject(i));
					if (c != null && !GlobalDataCache.getInstance().getDefaultUserData().isChannelBooked(c.name)) {
						mRecommendChannelList.add(c);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showRecommendChannels();
		if (android.os.Build.VERSION.SDK_INT < 11) {
			if (!NetworkUtil.shouldDownloadImage()) {
				mWebView.getSettings().setBlockNetworkImage(true);
			}
			else
			{
				mWebView.getSettings().setBlockNetworkImage(false);
			}
		}
	}
	
	/**
	 * Cancels the launching notification, and all of them when this id equals the last one
	 * handled; it then remembers the id. mNewsData is cleared, so handleApiSuccess takes the
	 * returned item and builds the page through initNewsData. The unread push count is also
	 * cleared, and the read is reported.
	 */
	private void handlePushNews() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotifyId != -1) {
			if (HipuApplication.getApplication().mLastNotificationId == mNotifyId) {
				nm.cancelAll();
			}
			HipuApplication.getApplication().mLastNotificationId = mNotifyId; 
			nm.cancel(mNotifyId);
		}
		
		mNewsData = null;
		GetNewsContentApi api = new GetNewsContentApi(mApiListener);
		api.setParams(new String[]{mDocid}, true, true, false, true);
		addTaskToList(api);
		api.dispatch();
		
		//clear push unread count
		PushClearUnreadApi pushApi = new PushClearUnreadApi(null);
		pushApi.dispatch();
		
		ReportClickEvent report = new ReportClickEvent();
		report.reportReadPushContent(mDocid, "news", ACTION_SOURCE);
	}

	@Override
	public void onFetchComplete(int startPos, 
			boolean succ, int errStrId) {
		mNewsList = mDataSource.getNewsList();
	}
}
