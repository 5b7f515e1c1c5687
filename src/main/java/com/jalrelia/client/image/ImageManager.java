/*
 * Loads cached or downloaded images into views, keyed by URL and a size code. It keeps three lists
 * of download requests: active, paused, and duplicates waiting on an identical request. A show
 * call sets the view's tag to the URL. If a cached file exists it is decoded off the main thread;
 * otherwise an ImageDownloadItem is registered with its task and an empty task is queued with
 * TaskDispatcher. Work is handed out through getRunnable, and when a task ends mListener draws the
 * image and removeFromDownloadList serves the waiting duplicates; callers pause, resume or drop a
 * Context's requests by its hash code.
 */
package com.jalrelia.client.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.tasks.BaseRunnable;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskDispatcher;
import com.jalrelia.client.ui.widgets.WeiboTextView;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.NetworkUtil;
import com.jalrelia.client.util.StorageUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ImageManager {

	private static final String LOG_TAG = ImageManager.class.getName();

	private static ImageManager mInstance = null;
	
	/**
	 * Every method that reads or changes the lists synchronizes on this instance; volatile only
	 * makes a reassigned list reference visible, not the list contents.
	 */
	private volatile LinkedList<ImageDownloadItem> mDownloadingList = new LinkedList<ImageDownloadItem>();
	/**
	 * Requests paused by pendingDownloadTasks; resumeDownloadTasks moves those of the same Context
	 * back to the active list.
	 */
	private volatile LinkedList<ImageDownloadItem> mPendingList = new LinkedList<ImageDownloadItem>();
	/**
	 * Requests whose URL, size, width and height match an item already in the active or pending
	 * list; getRunnable never reads this list, and its items are drawn when the matching download
	 * ends.
	 */
	private volatile LinkedList<ImageDownloadItem> mDuplicatedList = new LinkedList<ImageDownloadItem>();
	
	private ImageManager() {
	}
	
	/**
	 * Created lazily on first call; the second check under the class lock makes concurrent first
	 * calls build one instance.
	 */
	public static ImageManager getInstance() {
		if (mInstance == null) {
			synchronized (ImageManager.class) {
				if (mInstance == null) {
					mInstance = new ImageManager();
				}
			}
		}
		return mInstance;
	}

	BaseTaskListener mListener = new BaseTaskListener() {
		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			// The item is removed even when its view is gone, so duplicates waiting on it are
			// still served.
			if (task instanceof ImageDownloadTask) {
				ImageDownloadTask t = (ImageDownloadTask) task;
				ImageDownloadItem item = t.downloadItem;
				if (item != null) {
					if (item.imgV != null && item.imgV.get() != null) {
						showImageAfterDownload(item.imgV.get(), item.imgUrl, item.size);
					}
					removeFromDownloadList(item);
				}
			}
		}

		@Override
		public void onCancel() {
		}
	};

	public void showImageForView(View v, String url, int size) {
		// The old bitmap is freed before the null check so a reused ImageView never keeps its
		// previous image; a null view fails the instanceof test.
		if (v instanceof ImageView)
			freeImageViewContent((ImageView) v);

		if (v == null || url == null || url.length() < 1) {
			return;
		}

		// The tag records which URL the view wants now; completion code compares it so a late
		// download does not overwrite a view since bound to another URL.
		v.setTag(url);	
		String filename = StorageUtil.getCacheFileName(url, size);
		File f = new File(filename);
		if (f.exists()) {
			showImageWithFullPath(v, filename, size);
		} else {
			if (v instanceof ImageView)
				((ImageView) v).setImageDrawable(getDefaultDrawableForSize(size));

			// If downloading is not allowed, the view keeps the placeholder and no request is
			// recorded.
			if (NetworkUtil.shouldDownloadImage()) {
				
				ImageDownloadItem download = new ImageDownloadItem(v, url, size);
				ImageDownloadTask task = new ImageDownloadTask(mListener);
				task.setDownloadInfo(download);
				// Item and task point at each other: the listener reads task.downloadItem, while
				// pause and resume call item.task.
				download.task = task;
				addToDownloadingList(download);
				dispatch();
			}
		}
	} 
	
	public void showImageForWeiboView(WeiboTextView v, String url) {
		if (v == null || url == null || url.length() < 1) {
			return;
		}
		// Size code 4 is fixed here, so both the cache file name and duplicate matching use it; no
		// placeholder is set on this path.
		int fixSize = 4;
		v.setTag(url);	
		String filename = StorageUtil.getCacheFileName(url, fixSize);
		File f = new File(filename);
		if (f.exists()) {
			showImageWithFullPath(v, filename, fixSize);
		} else {
			if (NetworkUtil.shouldDownloadImage()) {
				ImageDownloadItem download = new ImageDownloadItem(v, url, fixSize);
				ImageDownloadTask task = new ImageDownloadTask(mListener);
				task.setDownloadInfoForWeibo(download);
				download.task = task;
				addToDownloadingList(download);
				dispatch();
			}
		}
		
	}
	
	public void showImageForWeiboComment(ImageView v, String url) {
		if (v == null || url == null || url.length() < 1) {
			return;
		}
		int fixSize = 4;
		v.setTag(url);	
		String filename = StorageUtil.getCacheFileName(url, fixSize);
		File f = new File(filename);
		if (f.exists()) {
			showImageWithFullPath(v, filename, fixSize);
		} else {
			if (NetworkUtil.shouldDownloadImage()) {
				ImageDownloadItem download = new ImageDownloadItem(v, url, fixSize);
				ImageDownloadTask task = new ImageDownloadTask(mListener);
				task.setDownloadInfoForWeibo(download);
				download.task = task;
				addToDownloadingList(download);
				dispatch();
			}
		}
	}

	public void dispatch() {
		TaskDispatcher.getInstance().addEmptyTask(true);
	}
	
	/**
	 * Drops every request owned by ctx from all three lists without cancelling its task.
	 */
	public synchronized void clearDownloadTasks(Context ctx) {
		if (ctx == null)
			return;
		int hash = ctx.hashCode();
		int i;
		for (i=0; i<mDownloadingList.size(); i++)
			if (mDownloadingList.get(i).contextHashCode == hash) {
				mDownloadingList.remove(i);
				// Stepping i back after a removal keeps the next element from being skipped.
				i--;
			}
		
		for (i=0; i<mPendingList.size(); i++)
			if (mPendingList.get(i).contextHashCode == hash) {
				mPendingList.remove(i);
				i--;
			}
		for (i=0; i<mDuplicatedList.size(); i++)
			if (mDuplicatedList.get(i).contextHashCode == hash) {
				mDuplicatedList.remove(i);
				i--;
			}
	}
	
	public synchronized void pendingDownloadTasks(Context ctx) {
		if (ctx == null)
			return;

		int hash = ctx.hashCode();
		int i;
		for (i=0; i<mDownloadingList.size(); i++)
			if (mDownloadingList.get(i).contextHashCode == hash) {
				ImageDownloadItem e = mDownloadingList.get(i);
				// The task is cancelled before the item moves to the pending list, so only
				// resumeDownloadTasks restarts it.
				e.task.cancelTask();
				mDownloadingList.remove(i);
				mPendingList.add(e);
				i--;
				Log.e(LOG_TAG, "remove item from downloading list");
			}
			
		
		// A new list is swapped in first because addToPendingList and addToDownloadingList can
		// append to mDuplicatedList while the old one is walked.
		LinkedList<ImageDownloadItem> tempList = mDuplicatedList;
		mDuplicatedList = new LinkedList<ImageDownloadItem>();
		
		for (i=0; i<tempList.size(); i++) {
			ImageDownloadItem item = tempList.get(i);
			if (item.contextHashCode == hash) {
				item.task.cancelTask();
				addToPendingList(item);
			} else {
				// Other contexts' duplicates are re-filed; if their original was just paused,
				// nothing in the active list matches and they become active downloads.
				addToDownloadingList(item);
			}			
		}
	}
	
	public synchronized void resumeDownloadTasks(Context ctx) {
		if (ctx == null)
			return;
		int hash = ctx.hashCode();
		int i;
		for (i=0; i<mPendingList.size(); i++)
			if (mPendingList.get(i).contextHashCode == hash) {
				ImageDownloadItem e = mPendingList.get(i);
				// Restarted items go through addToDownloadingList, which can file them as
				// duplicates of an active request.
				e.task.resumeTask();
				mPendingList.remove(i);
				addToDownloadingList(e);
				i--;
				Log.e(LOG_TAG, "remove item from downloading list");
			}
	
		// Duplicates are re-sorted the same way. Items from ctx are restarted and go back through
		// addToDownloadingList, where they wait again on the download they share.
		LinkedList<ImageDownloadItem> tempList = mDuplicatedList;
		mDuplicatedList = new LinkedList<ImageDownloadItem>();
		
		for (i=0; i<tempList.size(); i++) {
			ImageDownloadItem item = tempList.get(i);
			if (item.contextHashCode == hash) {
				item.task.resumeTask();
			}
			addToDownloadingList(item);
		}
	}

	/**
	 * Files a request as active or as a duplicate; the first item in list order that matches
	 * decides which.
	 */
	public synchronized	void addToDownloadingList(ImageDownloadItem download) {
		boolean bDuplicated = false;
		for (int i=0; i<mDownloadingList.size(); i++) {
			ImageDownloadItem item = mDownloadingList.get(i);
			
			// Same view requested again: replace the older request
			if (item.imgV != null && download.imgV != null && item.imgV.get() == download.imgV.get()) {
				// If the old task still finishes, the listener sees a null view and draws nothing,
				// though duplicates with its key are still served.
				item.imgV = null;
				item.task = null;
				mDownloadingList.remove(i);
				// Returning here skips the duplicate check against later items.
				mDownloadingList.add(download);
				return;
			}
			
			// Example: view A is active for URL U at size 2; view B then asks for U at size 2,
			// matches here and waits. When A's task ends, removeFromDownloadList draws U into B if
			// B's tag is still U. A request with no view is never a duplicate.
			if (item.size == download.size && item.imgUrl.equals(download.imgUrl)
					&& item.width == download.width && item.height == download.height
					&& download.imgV != null) {
				addToDuplicateDownloadList(download);
				bDuplicated = true;
				break;
			}
		}
		if (! bDuplicated)
			mDownloadingList.add(download);
	}

	/**
	 * Same duplicate rule as addToDownloadingList but checked only against paused items; both
	 * callers hold the instance lock.
	 */
	private void addToPendingList(ImageDownloadItem download) {
		boolean bDuplicated = false;
		for (int i=0; i<mPendingList.size(); i++) {
			ImageDownloadItem item = mPendingList.get(i);
			if (item.size == download.size && item.imgUrl.equals(download.imgUrl)
					&& item.width == download.width && item.height == download.height
					&& download.imgV != null) {
				addToDuplicateDownloadList(download);
				bDuplicated = true;
				break;
			}
		}
		if (! bDuplicated)
			mPendingList.add(download);
		Log.v("******", "pending list size =" +  mPendingList.size());
	}
	
	private void addToDuplicateDownloadList(ImageDownloadItem download) {
		mDuplicatedList.add(download);
		Log.v("******", "pending list size =" +  mPendingList.size());
	}

	/**
	 * Besides dropping the finished item, this serves and removes every duplicate with the same
	 * URL, size, width and height.
	 */
	public synchronized	void removeFromDownloadList(ImageDownloadItem download) {
		int i;
		for (i=0; i<mDownloadingList.size(); i++) {
			if (mDownloadingList.get(i) == download) {
				mDownloadingList.remove(i);
				break;
			}
		}

		int len = mDuplicatedList.size();
		for (i=0; i<len; i++) {
			ImageDownloadItem item = mDuplicatedList.get(i);
			if (item.imgUrl.equals(download.imgUrl) && item.size == download.size
					&& item.width == download.width && item.height == download.height) {
				if (item.imgV != null && item.imgV.get() != null) {
					String tag = (String) item.imgV.get().getTag();
					// A duplicate is drawn only if its view still wants this URL; unlike
					// showImageAfterDownload, a null tag is skipped.
					if (tag != null && tag.equals(download.imgUrl)) {
						showImageAfterDownload(item.imgV.get(), item.imgUrl, item.size);
					}
				}
				mDuplicatedList.remove(i);
				// Both i and len are adjusted after a removal so the walk continues at the next
				// element.
				--i;
				len = mDuplicatedList.size();
			}
		}
				
		for (i=0; i<mPendingList.size(); i++) {
			if (mPendingList.get(i) == download) {
				mPendingList.remove(i);
				i -= 1;
				break;
			}
		}
	}
	
	/**
	 * Two passes: non-prefetch items are each offered maxNum, stopping once maxNum minus the list
	 * size reaches zero; prefetch items are asked only if room remains. Example: maxNum 4, with
	 * two non-prefetch tasks adding one runnable each, leaves remainNum 2 as the prefetch limit.
	 * Counts include any entries the list held on entry.
	 */
	public synchronized void getRunnable(List<BaseRunnable> runnableList, int maxNum) {
		int remainNum = maxNum;
		int i;
		for (i=0; i<mDownloadingList.size(); i++) {
			ImageDownloadItem item = mDownloadingList.get(i);
			if (item.isPrefetch == false) {
				BaseTask task = item.task;
				task.getRunnableList(runnableList, maxNum);
				remainNum = maxNum - runnableList.size();				
				if (remainNum == 0)
					break;
			}
		}
		if (remainNum > 0) {
			for (i=0; i<mDownloadingList.size(); i++) {
				ImageDownloadItem item = mDownloadingList.get(i);
				if (item.isPrefetch == true) {
					BaseTask task = item.task;
					task.getRunnableList(runnableList, remainNum);
					// This pass returns once the list size equals remainNum.
					if (remainNum - runnableList.size() == 0)
						return;
				}
			}
			
		}
	}

	/**
	 * Codes 0 to 2 share one placeholder and 3 and 4 have their own; any other code gives null,
	 * leaving the view empty.
	 */
	private Drawable getDefaultDrawableForSize(int size) {
		Drawable d = null;
		Resources res = HipuApplication.getApplication().getResources();
		switch (size) {
		case 0:
			d = res.getDrawable(R.drawable.placeholder_320x180);
		break;
		
		case 1:
			d = res.getDrawable(R.drawable.placeholder_320x180);
		break;

		case 2:
			d = res.getDrawable(R.drawable.placeholder_320x180);
		break;
		
		case 3:
			d = res.getDrawable(R.drawable.placeholder_90x78);
		break;
		
		case 4:
			d = res.getDrawable(R.drawable.placeholder_68x68);
		break;
		
		default: break;
		}
		return d;
	}

	private void showImageWithFullPath(View v, String filename, int size) {
		ShowImageTask task = new ShowImageTask();
		task.execute(filename, v);
	}

	/**
	 * Applied through View.post so the bitmap is set on the view's thread; any view that is not an
	 * ImageView is cast to WeiboTextView.
	 */
	class DisplayImageRunnable implements Runnable {
		View mImageView = null;
		Bitmap mImg = null;

		public DisplayImageRunnable(View v, Bitmap img) {
			mImageView = v;
			mImg = img;
		}

		public void run() {
			if (mImageView instanceof ImageView) {
				// Unless the old bitmap is a shared placeholder, it is recycled before the new one
				// is set.
				freeImageViewContent(((ImageView) mImageView));
				((ImageView) mImageView).setImageDrawable(null);
				((ImageView) mImageView).setImageBitmap(mImg);
			} else {
				((WeiboTextView)mImageView).setImage(mImg);
			}
		}
	}

	/**
	 * Decodes on the calling thread, and only when the view's tag is null or equals imgUrl.
	 */
	private void showImageAfterDownload(View v, String imgUrl, int size) {		
		String wantedUrl = (String) v.getTag();
		if (wantedUrl == null || wantedUrl.equals(imgUrl)) {
			Bitmap img = null;
			String filename = StorageUtil.getCacheFileName(imgUrl, size);

			try {
				img = BitmapFactory.decodeFile(filename);
			} catch (OutOfMemoryError oom) {
				Log.e(LOG_TAG, "Out of memory catched.");
				System.gc();
			}
			if (img != null) {
				if (v instanceof ImageView) {
					ImageView imgView = ((ImageView) v);
					freeImageViewContent(imgView);
					imgView.setImageBitmap(img);
				} else if (v instanceof WeiboTextView) {
					WeiboTextView weibo = (WeiboTextView) v;
					String tag = (String) weibo.getTag();
					// WeiboTextView needs a non-null tag equal to imgUrl; a null tag is not
					// enough.
					if (tag != null && tag.equals(imgUrl)) {
						weibo.setImage(img);
					}
				}
			} else {
				// A null bitmap, from a bad file or a caught OutOfMemoryError, deletes the cache
				// file so the next request downloads it again.
				File f = new File(filename);
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	/**
	 * The view is stored in a field by doInBackground and read by onPostExecute.
	 */
	class ShowImageTask extends AsyncTask<Object, Integer, Bitmap> {
		View v = null;

		@Override
		protected Bitmap doInBackground(Object... params) {
			String filename = (String) params[0];
			v = (View) params[1];

			Bitmap img = null;
			try {			
				img = BitmapFactory.decodeFile(filename);
				// Delete the cached file if it can't be decoded
				if (img == null) {
					File f = new File(filename);
					if (f.exists()) {
						f.delete();
					}
				}
			} catch (OutOfMemoryError oom) {
				// On OutOfMemoryError the file is kept, since the null check above is never
				// reached.
				Log.e(LOG_TAG, "Out of memory catched.");
				System.gc();
			}
			return img;
		}
		
		protected void onPostExecute(Bitmap result) {
            if (result != null) {
            	// A null result leaves the view's current content in place.
            	v.post(new DisplayImageRunnable(v, result));
            }
		}
	}
	
	/**
	 * Detaches the current image and recycles its bitmap unless it is a placeholder (codes 3, 4,
	 * 1, 0; code 2 shares a resource with 0) or the default avatar. These are matched by bitmap
	 * identity, relying on drawables of one resource sharing a bitmap. A bitmap shown here must
	 * not be shown elsewhere, or it is recycled while in use; v must not be null.
	 */
	public void freeImageViewContent(ImageView v) {
	    Drawable old = v.getDrawable();
	    if (old != null) {
	    	if (old instanceof BitmapDrawable) {
	    		Bitmap oldBitmap = ((BitmapDrawable) old).getBitmap();
	    		if (oldBitmap == null) {
	    			v.setImageBitmap(null);
	    		} else {
	    			BitmapDrawable defaultSize3 = (BitmapDrawable) getDefaultDrawableForSize(3);
	    			if (oldBitmap == defaultSize3.getBitmap()) {
	    				v.setImageBitmap(null);
	    			} else {
	    				BitmapDrawable defaultSize4 = (BitmapDrawable) getDefaultDrawableForSize(4);
	    				if (oldBitmap == defaultSize4.getBitmap()) {
		    				v.setImageBitmap(null);
		    			} else {
		    				BitmapDrawable defaultSize1 = (BitmapDrawable) getDefaultDrawableForSize(1);
		    				if (oldBitmap == defaultSize1.getBitmap()) {
			    				v.setImageBitmap(null);
			    			} else {
			    				BitmapDrawable defaultSize0 = (BitmapDrawable) getDefaultDrawableForSize(0);
			    				if (oldBitmap == defaultSize0.getBitmap()) {
				    				v.setImageBitmap(null);
				    			} else {
				    				BitmapDrawable defaultAvatar = (BitmapDrawable) HipuApplication.getApplication().getResources().getDrawable(R.drawable.weibo_friends_default_avatar);
				    				if (oldBitmap == defaultAvatar.getBitmap()) {
					    				v.setImageBitmap(null);	
					    			} else {
					    				v.setImageBitmap(null);
					    				oldBitmap.recycle();
					    			}
				    			}
			    			}
		    			}	    				
	    			}
	    		} 
	    	} else {
	    		// Drawables that are not bitmaps are only detached, never recycled.
	    		v.setImageBitmap(null);
	    	}
	    }
	}

}
