/*
 * Downloads news lists, article bodies and, optionally, images for the channels selected in the
 * shared OfflineOptionData. A client binds, gets this instance through LocalBinder.getService and
 * calls startOfflineDownload. On a background thread, doOfflineDownload walks the channels and
 * downloadOneChannel fetches and caches each list. fetchNewsListContent then fills the bodies in
 * batches from the database or the server, and fetchNewsImages stores pictures and rewrites body
 * links. Progress goes out as broadcasts, and the options' start flag is checked throughout, so
 * clearing it stops work at the next check.
 */
package com.jalrelia.client.ui.offline;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.db.HipuDBHelper;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.StorageUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * This service is used for doing background offline download. It stops
 * itself when the download job has been finished.
 */
public class OfflineDownloadService extends Service {
  private static final String LOG_TAG = OfflineDownloadService.class.getName();

  /** count of news in one SQL read/write operation */
  private static final int NUMBER_PER_DIVIDE = 10;

  /** retry count for downloading */
  private static final int RETRY_COUNT = 3;

  /** options passed from UI, taken from the application object. */
  OfflineOptionData mOfflineOptions = HipuApplication.getApplication().mOfflineOptions;

  /** database object */
  SQLiteDatabase mDb = null;

  /** used by progress/status bar for current channel position */
  int mCurrentPos = 0;

  /** current channel */
  OfflineChannel mCurrentChannel = null;

  /** retry count for downloading */
  int mRetryCount = RETRY_COUNT;


  /**
   * Clients bound in the same process get the LocalBinder, whose getService returns this instance.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public void onCreate() {
    // Opened once per service instance; fetchNewsListContent reads cached bodies through this
    // handle and saves each processed body back through it.
    HipuDBHelper dbHelper = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());
    mDb = dbHelper.getWritableDatabase();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i(LOG_TAG, "onStart offline download service commaned called");
    // START_STICKY asks the system to recreate the service after it is killed; no download starts
    // here, because doOfflineDownload runs only from startOfflineDownload.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
  }


  /**
   * Runs the download off the calling thread and stops the service once doOfflineDownload returns,
   * whether the download finished or was halted through the start flag.
   */
  public void startOfflineDownload() {
    Thread t = new Thread(new Runnable() {

      @Override
      public void run() {
        doOfflineDownload();
        stopSelf();
      }
    });
    t.start();
  }

  /**
   * Walks channelList in order and tries each selected channel below 100 percent up to RETRY_COUNT
   * times. It returns early at the top of any iteration where start has been cleared. After a full
   * pass it either runs again because the options changed or clears start and broadcasts the
   * finished signal.
   */
  private void doOfflineDownload() {
    if (mOfflineOptions == null || mOfflineOptions.channelList == null) {
      return ;
    }

    for (int i = 0; i < mOfflineOptions.channelList.size(); i++) {
      int retryCount = RETRY_COUNT;
      if (!mOfflineOptions.start) {
        return ;
      }

      mCurrentChannel = mOfflineOptions.channelList.get(i);
      // Set before the work starts, so every progress broadcast for this channel carries its index
      // in channelList.
      mCurrentPos = i;

      // Channels that reached 100 in an earlier pass are skipped, so the rerun after a change does
      // not download them twice.
      if (mCurrentChannel.mbSelected && mCurrentChannel.mProgress != 100) {
        boolean succ = false;
        while (retryCount > 0 && !succ) {
          succ = downloadOneChannel();
          --retryCount;
        }
        if (succ) {
          // A stop requested during the last batch leaves the channel below 100, so a later run
          // does not skip it.
          if (mOfflineOptions.start) {
            mCurrentChannel.mProgress = 100;
            broadcastProgress(100);
          }
        }
      }
    }

    // The flag is cleared before the recursive pass, so that pass repeats only if another change
    // arrives; only the innermost call reaches the else branch, so the finished broadcast is sent
    // once.
    if (mOfflineOptions.changed) {
      mOfflineOptions.changed = false;
      // call again
      doOfflineDownload();
    } else {
      mOfflineOptions.start = false;
      // 999 is the value that broadcastProgress turns into the finished extra.
      broadcastProgress(999);
    }
  }

  /**
   * Fetches up to countPerChannel list entries from offset 0, caches them, then fills their
   * bodies. It returns false when the list request fails or yields no list, and otherwise returns
   * the result of fetchNewsListContent. Progress reads 5 once the list arrives and 10 once it is
   * cached.
   */
  private boolean downloadOneChannel() {
    boolean succ = false;
    BlockedNewsListApi api = new BlockedNewsListApi();
    boolean result;
    if (mCurrentChannel.mChannel.id.equals("-1")) {
      result = api.queryPopularNewsList(0, mOfflineOptions.countPerChannel);
    } else {
      result = api.queryChannelNewsList(0, mOfflineOptions.countPerChannel, mCurrentChannel.mChannel.id);
    }
    if (result) {
      LinkedList<News> newsList = api.getResultList();
      if (newsList != null) {
        // Refilling the existing list keeps the same list object for any holder of the channel's
        // newsList; a null list is simply replaced.
        if (mCurrentChannel.mChannel.newsList == null) {
          mCurrentChannel.mChannel.newsList = newsList;
        } else {
          mCurrentChannel.mChannel.newsList.clear();
          mCurrentChannel.mChannel.newsList.addAll(newsList);
        }
        mCurrentChannel.mProgress = 5;
        broadcastProgress(mCurrentChannel.mProgress);

        // write the result into memory cache and file
        if (mCurrentChannel.mChannel.id.equals("-1")) {
          GlobalDataCache.getInstance().mBestNewsList = mCurrentChannel.mChannel.newsList;
          GlobalDataCache.getInstance().saveBestNewsToFile();
        } else {
          mCurrentChannel.mChannel.dataChanged = true;
         GlobalDataCache.getInstance().getDefaultUserData()
            .saveChannelToCacheFile(mCurrentChannel.mChannel);
        }

        mCurrentChannel.mProgress = 10;
        broadcastProgress(mCurrentChannel.mProgress);

        Log.v(LOG_TAG, "going to fetch news list");
        // The channel list holds the same News objects as this list, so bodies and image links
        // filled in later also show up there.
        succ = fetchNewsListContent(newsList);
      }
    }

    return succ;
  }

  /**
   * Handles newsList in batches of NUMBER_PER_DIVIDE. Each batch takes bodies from the database
   * when present and requests the rest with up to RETRY_COUNT attempts. It then fetches images if
   * requested, saves each body and advances progress. A batch whose request keeps failing is
   * skipped, and true is returned on every path, so a channel retry happens only when its list
   * request fails.
   */
  private boolean fetchNewsListContent(LinkedList<News> newsList) {
    BlockedNewsContentApi api = new BlockedNewsContentApi();
    for (int i = 0; i < newsList.size() && mOfflineOptions.start; i = i + NUMBER_PER_DIVIDE) {
      // Slots fill from the front only for docids missing from the database; with 3 of 10 missing,
      // entries 0 to 2 hold docids and the rest stay null.
      String[] docIdArray = new String[NUMBER_PER_DIVIDE];
      int index = 0;
      // try to query news content from DB first
      for (int j = 0; (j < NUMBER_PER_DIVIDE) && (i + j < newsList.size()); j++) {
        String docid = newsList.get(i + j).docid;
        News news = HipuDBUtil.readOneNewsContent(mDb, docid);
        if (!TextUtils.isEmpty(news.content)) {
          newsList.get(i + j).content = news.content;
        } else {
          docIdArray[index] = docid;
          index++;
        }
      }

      int retryCount = RETRY_COUNT;
      boolean succ = false;
      while (retryCount > 0 && !succ) {
        succ = api.queryDocsContent(docIdArray);
        retryCount--;
      }
      if (succ) {
        LinkedList<News> resultList = api.getResultList();
        if (resultList != null) {
          int list_size = newsList.size();
          // The i + j bound below trims the last batch: with 25 items, the final batch covers
          // indexes 20 to 24.
          for (int j = 0; j < NUMBER_PER_DIVIDE && mOfflineOptions.start; j++) {
            if (i + j < list_size) {
              News news = newsList.get(i + j);
              // Only items still without a body are matched by docid against the response, with a
              // linear scan; items filled from the database keep their content.
              if (news.content == null) {
                for (int k = 0; k < resultList.size(); k++) {
                  News n = resultList.get(k);
                  if (news.docid.equals(n.docid)) {
                    news.content = n.content;
                    break;
                  }
                }
              }
              if (mOfflineOptions.includeImage) {
                fetchNewsImages(news);
              }
              //save result into db
              HipuDBUtil.saveOneNewsContent(mDb, news.docid, news.content, null);

              // Maps the item index onto the 10 to 100 range in integer arithmetic: with
              // countPerChannel 20, index 10 gives 10 * 90 / 20 + 10 = 55 and index 19 gives 95,
              // so 100 comes only from the success path.
              mCurrentChannel.mProgress = (i + j) * (100 -10) / mOfflineOptions.countPerChannel + 10;
              broadcastProgress(mCurrentChannel.mProgress);
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Caches the list thumbnail and each body image unless the file already exists, then points
   * matching body links at the local file. It returns true on every path.
   */
  private boolean fetchNewsImages(News news) {
    if (!TextUtils.isEmpty(news.image)) {
      String file_name = StorageUtil.getCacheFileName(news.image, 3);
      File f = new File(file_name);
      if (!f.exists()) {
        String img_url = APIConstants.HIPU_IMAGE_SERVER + "type=thumbnail_180x156&url=" + news.image;
        BlockedImageDownloadApi api = new BlockedImageDownloadApi();
        api.downloadImage(img_url, file_name);
      }
    }
    if (news.imageUrls != null && news.imageUrls.size() > 0
        && mOfflineOptions.start) {
      for (int i = 0; i < news.imageUrls.size(); i++) {
        String img_url = news.imageUrls.get(i);
        String file_name = StorageUtil.getCacheFileName(img_url, 1);
        File f = new File(file_name);
        // A file already in the cache counts as success, so the link rewrite below still runs for
        // it.
        boolean succ = f.exists();
        if (!succ) {
          String url = APIConstants.HIPU_IMAGE_SERVER + "type=thumbnail_640x390&url=" + img_url;
          BlockedImageDownloadApi api = new BlockedImageDownloadApi();
          succ = api.downloadImage(url, file_name);
        }
        if (succ && news.content != null) {
          // point the image in the news body, if any, to the local file
          String content = news.content;
          String to = "file://" + file_name;
          // The body's image link uses "&amp;" escaping and includes news_id; the replace matches
          // only that exact form.
          String from = APIConstants.HIPU_IMAGE_SERVER + "type=thumbnail_640x390&amp;url="
              + img_url + "&amp;news_id=" + news.docid;
          // Replaces every occurrence of the escaped server link; content is left unchanged when
          // no occurrence matches.
          news.content = content.replace(from, to);
        }
      }
    }
    return true;
  }

  /**
   * For 999 the broadcast carries only finished=true; for any other value it carries mCurrentPos
   * and mCurrentChannel.mProgress, not the argument, so callers set mProgress first.
   */
  private void broadcastProgress(int progress) {
    Intent intent = new Intent("com.jalrelia.client.offline");
    if (progress == 999) {
      intent.putExtra("finished", true);
      Log.i(LOG_TAG, "offline download finished!");
    } else {
      intent.putExtra("position", mCurrentPos);
      intent.putExtra("progress", mCurrentChannel.mProgress);
    }
    this.sendBroadcast(intent);
  }


  // This is the object that receives interactions from clients.
  private final IBinder mBinder = new LocalBinder();

  /**
   * Class for clients to access.
   */
  public class LocalBinder extends Binder {
    OfflineDownloadService getService() {
      return OfflineDownloadService.this;
    }
  }

}
