/*
 * Downloads one image over HTTP into the local cache. setDownloadInfo or setDownloadInfoForWeibo
 * must run before execute, since they build the mApiRequest that execute reads. On a 200 response,
 * readImageData streams the body into a temporary file named as the cache file plus "_", then
 * renames it to the cache name once complete, so the cache name only ever holds a whole file.
 * Exceptions delete the temporary file and become TaskExecuteException; other status codes return
 * quietly without writing anything.
 */
package com.jalrelia.client.image;

import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskCancelException;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.tasks.TaskExecuteException;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ImageDownloadTask extends BaseAPITask {
	private static final String LOG_TAG = ImageDownloadTask.class.getName();

	private String mCacheFileName = null;

	public ImageDownloadItem downloadItem;

	public ImageDownloadTask(BaseTaskListener listener, BaseParentTask parent) {
		super(listener, parent);
	}

	public ImageDownloadTask(BaseTaskListener listener) {
		this(listener, null);
	}

	public void setDownloadInfo(ImageDownloadItem downloadItem) {
		this.downloadItem = downloadItem;
		// Size code 5 needs the width and height constructor; every other code passes straight
		// through.
		if (downloadItem.size == 5) {
			mApiRequest = new ImageDownloadApiRequest(downloadItem.imgUrl,
					downloadItem.width, downloadItem.height);
		} else {
			mApiRequest = new ImageDownloadApiRequest(downloadItem.imgUrl,
					downloadItem.size);
		}
	}

	// does not use the image download server
	public void setDownloadInfoForWeibo(ImageDownloadItem downloadItem) {
		this.downloadItem = downloadItem;
		if (downloadItem.size == 5) {
			mApiRequest = new ImageDownloadApiRequest(downloadItem.imgUrl,
					downloadItem.width, downloadItem.height);
		} else {
			mApiRequest = new ImageDownloadApiRequest(downloadItem.imgUrl,
					downloadItem.size);
		}
		((ImageDownloadApiRequest) (mApiRequest)).setImageServer(null);
	}

	/**
	 * Left empty because execute reads the raw image bytes itself rather than a JSON body.
	 */
	@Override
	protected void parseResponseContent(JSONObject json) {
	}

	@Override
	public void execute() throws TaskExecuteException, TaskCancelException {
		Log.d(LOG_TAG, "image task execute");
		URL url = null;
		try {
			// A URL that cannot be parsed fails here with API_MAL_FORMED_URL_ERROR, before any
			// connection is opened.
			url = new URL(mApiRequest.getFullUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new TaskExecuteException(
					TaskConstants.API_MAL_FORMED_URL_ERROR);
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(20 * 1000);
			urlConnection.setReadTimeout(40 * 1000);

			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());

			int statusCode = urlConnection.getResponseCode();
			// A non-200 status returns normally, so the caller gets neither an exception nor a
			// cache file.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				Log.d(LOG_TAG, "http error code:" + statusCode
						+ "\nerror message:"
						+ urlConnection.getResponseMessage());
				return;
			} else {
				readImageData(in);
			}
		} catch (Exception exception) {
			// remove the partially written temp file
			File file = new File(mCacheFileName + "_");
			if (file.exists()) {
				file.delete();
			}
			exception.printStackTrace();
			throw new TaskExecuteException(TaskConstants.TASK_GENERAL_FAIL);
		} finally {
			// Runs on every path, including the early return for a bad status.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	private void readImageData(InputStream in) throws IOException {
		ImageDownloadApiRequest request = (ImageDownloadApiRequest) mApiRequest;
		// The cache name is keyed on the request's image URL and size code, not on the full server
		// URL.
		mCacheFileName = StorageUtil.getCacheFileName(request.imageUrl,
				request.imageSize);
		String tmpName = mCacheFileName + "_";
		File file = new File(tmpName);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(tmpName);
			int len = -1;
			byte[] buffer = new byte[2048];
			// read returns -1 only at the end of the stream, so the loop copies every chunk, at
			// most 2048 bytes each.
			while ((len = in.read(buffer)) > -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			in.close();
		} catch (IOException e) {
			os.close();
			in.close();
			throw e;
		}
		// The rename comes after both streams close, so the final name appears only once the data
		// is complete.
		file.renameTo(new File(mCacheFileName));
	}
}
