/*
 * Shows one image full screen in a zoomable view, taken either from a news item or from a weibo
 * post, as chosen by the "source" intent extra. It first looks in the disk cache and shows any
 * lower-resolution copy at once, then downloads the full image in the background with DownloadTask
 * into mImageFileName. showImage decodes that file and swaps it in. A failed news download is
 * retried once through the image server. mImageFileName is also the file that sharing and saving
 * read, and tapping the image shows or hides the bottom bar.
 */
package com.jalrelia.client.ui.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.News;
import com.jalrelia.client.image.BigImageAsyncDownloader;
import com.jalrelia.client.image.ImageDownloadExecutor;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.pinch2zoom.GestureImageView;
import com.jalrelia.client.util.EncryptUtil;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class EnlargeImageViewActivity extends HipuBaseActivity implements View.OnClickListener{
	private static final String LOG_TAG = EnlargeImageViewActivity.class.getName();

	String mUrl = null;
	News mNewsData = null;
	String mImageId = null;
	GestureImageView mImgV = null;
	/**
	 * Bitmap currently on screen, owned by this activity; it is recycled when a newer bitmap
	 * replaces it and in onDestroy.
	 */
	Bitmap mImage = null;
	ProgressBar mProgress = null;
	ProgressBar mProgress1 = null;
	
	boolean mbBottomBarShow = false;
	LinearLayout mBottomBar = null;
	
	/**
	 * file name where the image saved on the disk
	 */
	String mImageFileName = null;
	
	/**
	 * flag means the original image was found locally
	 */
	boolean mOriginalImageFind = false;
	
	/**
	 * flag means the large image was found locally
	 */
	boolean mLargeImageFind = false;
	/**
	 * Limits the image-server fallback to a single attempt per activity.
	 */
	boolean mTriedHipuServer = false;
	int mSource = SOURCE_NEWS;
	/**
	 * Set for weibo images so that showImage decodes the cache file even when the download returns
	 * no file name.
	 */
	boolean mbShowImageForWeibo = false;
	
	public static final int SOURCE_NEWS = 0;
	public static final int SOURCE_WEIBO = 1;
	
	DownloadTask mDownloadTask = null;
	float lastTouchX = 0.0F;
	float lastTouchY = 0.0F;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.single_slideview_layout);
		mImgV = (GestureImageView)findViewById(R.id.image);
		mImgV.setOnClickListener(this);
		mBottomBar = (LinearLayout)findViewById(R.id.bottom_bar);
		mProgress = (ProgressBar)findViewById(R.id.progress);
		mProgress1 = (ProgressBar)findViewById(R.id.progress1);
		// The three extras are read before getImage, which depends on all of them.
		mUrl = getIntent().getStringExtra("url");
		mSource = getIntent().getIntExtra("source", SOURCE_NEWS);
		mNewsData = (News) getIntent().getSerializableExtra("news");	
		if (mSource == SOURCE_WEIBO) {
			mImgV.setScaleType(ImageView.ScaleType.CENTER);
		}
		getImage();
	}
	
	private void getImage() {
		if (mSource == SOURCE_NEWS) {
			getImageForNews();
		} else {
			mbShowImageForWeibo = true;
			getImageForWeibo();
		}
	}
	
	private void getImageForNews() {
		boolean bImageExist = false;
		String offlineImagePath = null;
		
		//find if this is an online image
		if (mUrl.startsWith(APIConstants.HIPU_IMAGE_SERVER)) {
			// For "…url=ABC&news_id=7" the id is the text between the two markers, "ABC".
			int idx1 = mUrl.indexOf("url=");
			int idx2 = mUrl.indexOf("&news_id=");
			mImageId = mUrl.substring(idx1+4, idx2);			
		} else if (mUrl.startsWith("file:///")) {
			offlineImagePath = mUrl.substring(7);
			Log.e(LOG_TAG, "path=" + offlineImagePath);			
			File f = new File(offlineImagePath);
			if (f.exists()) {
				bImageExist = true;
			} else {			
				if (mNewsData != null) {
					// When the offline file is gone, the news image URL whose CRC32 digest appears
					// in mUrl becomes mImageId, so the cache-and-download path below runs for it.
					for (int i=0; i<mNewsData.imageUrls.size(); i++) {
						String digestName = EncryptUtil.generateCRC32(mNewsData.imageUrls.get(i));
						if (mUrl.contains(digestName)) {
							mImageId = mNewsData.imageUrls.get(i);
							break;
						}
					}
				}
			}
		}
			
		// An existing offline file is decoded directly and no download is started.
		if (bImageExist) {
			mImage = BitmapFactory.decodeFile(offlineImagePath);			
	        mProgress.setVisibility(View.GONE);
	        mProgress1.setVisibility(View.GONE);
			
			if (mImage != null) {
				mImgV.setImageBitmap(mImage);
				mImageFileName = offlineImagePath;
			} else {
				Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}			
		} else if (mImageId != null) {
			// The level-0 cache path is both what is checked here and the target of the download,
			// so share and save later read this same file.
			mImageFileName = StorageUtil.getCacheFileName(mImageId, 0);
			File f = new File(mImageFileName);
			if (f.exists()) {
				mImage = BitmapFactory.decodeFile(mImageFileName);
				mOriginalImageFind = true;
				Log.v(LOG_TAG, "original image find");
			} else {
				// Otherwise the level-1 cache file is tried; decodeFile returns null when it is
				// missing, leaving mImage null.
				String fileName = StorageUtil.getCacheFileName(mImageId, 1);
				mImage = BitmapFactory.decodeFile(fileName);
				if (mImage != null) {
					mLargeImageFind = true;
					Log.v(LOG_TAG, "large image find");
				}
			}
			
			/**
			 * use the large image temporarily
			 */
			if (mImage != null) {
				mImgV.setImageBitmap(mImage);
		        mProgress.setVisibility(View.GONE);
		        mProgress1.setVisibility(View.GONE);
		        Log.v(LOG_TAG, "image != null, hide progresses");
			}
			
			// The download runs whenever no level-0 file was found, even if a level-1 copy is
			// already on screen.
			if (!mOriginalImageFind) {
				mDownloadTask = new DownloadTask();
				if (Build.VERSION.SDK_INT > 10) {
					mDownloadTask.executeOnExecutor(ImageDownloadExecutor.getInstance().getExecutor(), mImageId,
							mImageFileName);
				} else {
					mDownloadTask.execute(mImageId,
							mImageFileName);
				}
			}
		}
	}
	
	private void getImageForWeibo() {
		if (!TextUtils.isEmpty(mUrl)) {
			// Every "large" in the URL becomes "small" to name the small copy's cache entry.
			String smallPicUrl = mUrl.replace("large", "small");
			mImageFileName = StorageUtil.getCacheFileName(mUrl, 0);
			File f = new File(mImageFileName);
			if (f.exists()) {
				mImage = BitmapFactory.decodeFile(mImageFileName);
				mOriginalImageFind = true;
				Log.v(LOG_TAG, "original image find");
			} else {
				// Finding the level-4 copy also sets mLargeImageFind, which keeps the main spinner
				// hidden and progress unset during the download.
				String fileName = StorageUtil.getCacheFileName(smallPicUrl, 4);
				mImage = BitmapFactory.decodeFile(fileName);
				if (mImage != null) {
					mLargeImageFind = true;
					Log.v(LOG_TAG, "tiny image find");
				}
			}
			
			/**
			 * use the tiny image temporarily
			 */
			if (mImage != null) {
				mImgV.setImageBitmap(mImage);
		        mProgress.setVisibility(View.GONE);
		        mProgress1.setVisibility(View.GONE);
		        Log.v(LOG_TAG, "image != null, hide progresses");
			}
			
			if (!mOriginalImageFind) {
				mDownloadTask = new DownloadTask();
				if (Build.VERSION.SDK_INT > 10) {
					mDownloadTask.executeOnExecutor(ImageDownloadExecutor.getInstance().getExecutor(), mUrl,
							mImageFileName);
				} else {
					mDownloadTask.execute(mUrl, mImageFileName);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view drops its bitmap before recycling so it never draws a recycled bitmap.
		mImgV.setImageBitmap(null);
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}
		if (mDownloadTask != null) {
			// Both the downloader's own cancel and the AsyncTask cancel are called; the callbacks
			// check mbCancelled before touching views.
			mDownloadTask.cancelTask();
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
	}
	
	public void onBack(View v) {
		finish();
	}
	
	public void onShare(View v) {
		Intent i=new Intent(android.content.Intent.ACTION_SEND);
         
         i.setType("image/jpeg");
         
         
         String shareBody;
         String shareTitle;
         if(mNewsData != null) {
         	shareBody = getString(R.string.share_title) + "\r\n" + mNewsData.title
 	                + "\r\n" + mNewsData.url;
 	
 			shareTitle = getString(R.string.share_title)
 	                + mNewsData.title;
         } else {
         	shareBody = getString(R.string.share_title);
 			shareTitle = shareBody;
         }
         
         i.putExtra(Intent.EXTRA_TITLE, shareTitle);
         i.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
         i.putExtra(Intent.EXTRA_TEXT, shareBody);
         // The attached stream is whatever file mImageFileName names, whether the offline file or
         // the cache file.
         i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mImageFileName));
         
         startActivity(Intent.createChooser(i, getString(R.string.share_title)));	
         
         // The share event carries the news docid when news data was passed, otherwise only the
         // image URL.
         ReportClickEvent report = new ReportClickEvent();

         if (mNewsData != null) {
         	report.reportShareDoc(mNewsData.docid, null, mUrl, null);
         } else {
         	report.reportShareDoc(null, null, mUrl, null);
         }
	}
	
	public void onSave(View v) {
		if (!StorageUtil.isExternalStorageWritable()) {
			Toast.makeText(this, R.string.sdcard_not_ready, Toast.LENGTH_SHORT).show();
			return;
		}
		
		File f = new File(mImageFileName);
		
		Date d = new Date();
		// Date fields are joined unpadded; as Date defines them, the year counts from 1900 and the
		// month from zero.
		String fileName = String.format("img_%d%d%d%d%d%d", d.getYear(), d.getMonth(),
				d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
		
		String fullName = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/" + fileName + ".jpg";
		Log.v(LOG_TAG, "fullname =" + fullName);
		
		//create the target file
		File f1 = new File(fullName);
		File f2 = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM);
		// DCIM is created if absent so that creating the target file can succeed.
		if (!f2.exists()) {
			f2.mkdirs();
		}
		
		try {					
			f1.createNewFile();
		
			//write source file to target file
			FileInputStream in = new FileInputStream(f);
			FileOutputStream os = new FileOutputStream(f1);
			
			byte buff[] = new byte[2048];
			int len;
			// Copies the cached file in 2048-byte blocks until read returns no more data.
			while ( (len=in.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			in.close();
			os.close();

			Uri uri = Uri.fromFile(new File(fullName));
		    // The media scanner broadcast makes the new file visible to gallery apps.
		    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
		            uri));

			Toast.makeText(this, getString(R.string.save_image_finish, fullName),
					Toast.LENGTH_SHORT).show();
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onClick(View v) {
		if (mbBottomBarShow) {
			mBottomBar.setVisibility(View.INVISIBLE);
		} else {
			mBottomBar.setVisibility(View.VISIBLE);
		}
		mbBottomBarShow = !mbBottomBarShow;
	}

	/**
	 * Background downloader whose callbacks drive the two progress bars and hand the result to
	 * showImage.
	 */
	class DownloadTask extends BigImageAsyncDownloader {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress1.setVisibility(View.VISIBLE);
			// The main spinner is hidden only when a lower-resolution copy is already shown;
			// mProgress1 tracks the download.
			if (mLargeImageFind) {
				mProgress.setVisibility(View.GONE);
			}
		}
		
		@Override
        protected void onProgressUpdate(final String... progress) {
			if (!mbCancelled) {
				  if (!mLargeImageFind) {
					  // progress[0] is a decimal string; it is applied only when no
					  // lower-resolution copy is on screen.
					  mProgress1.setProgress(Integer.parseInt(progress[0]));
				  }
			}		  
        }

		@Override
		protected void onPostExecute(String filename) {
			if (!mbCancelled) {
				runOnUiThread(new Runnable() {
					public void run() {
						showImage(filename);
					}
				});
			}
		}
	}
	
	/**
	 * Finishes a download: a missing news result goes to the server fallback, otherwise the
	 * downloaded file replaces the temporary bitmap.
	 */
	private void showImage(String filename) {
		// A failed news image download (no file name back) tries the image server; weibo images
		// always go straight to decoding.
		if (filename == null && !mbShowImageForWeibo){
			downloadWithHipuServer();
		} else {
            mProgress1.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            
			Bitmap bitmap = null;
            try {
				// Decodes mImageFileName rather than the returned name; an OutOfMemoryError is
				// swallowed and leaves bitmap null.
				bitmap = BitmapFactory.decodeFile(mImageFileName);
            } catch (OutOfMemoryError e) {				
			} catch (Exception e) {
				e.printStackTrace();
			}
            if(bitmap != null) {
                mImgV.setImageBitmap(bitmap);
                // The old bitmap is recycled only after the view has been given the new one.
                if (mImage != null) {
                	mImage.recycle();
                	mImage = null;
                }
                mImage = bitmap;	            
            } else {
            	// The failure toast appears only when nothing at all is on screen, so a temporary
            	// copy stays without complaint.
            	if (mImage == null) {
            		Toast.makeText(this, R.string.image_download_failed, Toast.LENGTH_SHORT).show();
            	}
            }
        }
	}
	
	private void downloadWithHipuServer() {
		// A second failure ends with a toast instead of another request.
		if (mTriedHipuServer) {
			Toast.makeText(EnlargeImageViewActivity.this, R.string.image_download_failed, Toast.LENGTH_SHORT).show();
		} else {
			mTriedHipuServer = true;
			
			StringBuilder sb = new StringBuilder();
			// Builds the server URL as HIPU_IMAGE_SERVER + "url=" + mImageId, for example
			// "…url=ABC".
			String url = APIConstants.HIPU_IMAGE_SERVER + "url=" + mImageId;
			
			sb.append(url);
			
			DownloadTask task = new DownloadTask();
			// Writes to the same mImageFileName, so showImage decodes that file on success.
			task.execute(sb.toString(), mImageFileName);
		}
	}
	
}
