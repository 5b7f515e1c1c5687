package com.jalrelia.client.image;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Downloads f_url[0] into the file named by f_url[1] and returns that file name, or null when the
 * download fails or is cancelled; progress is published as a whole percentage string.
 */
public class BigImageAsyncDownloader extends AsyncTask<String, String, String> {
	private static final String LOG_TAG = BigImageAsyncDownloader.class
			.getName();

	protected boolean mbCancelled = false;

	HttpURLConnection mConnection = null;
	CloseConnectionTask mCloseConnTask = null;
	InputStream mInput = null;
	Timer mTimer = null;

	public BigImageAsyncDownloader() {
	}

	/**
	 * Closing the stream and disconnecting unblocks a read in progress on the worker thread, so
	 * the loop ends without waiting for the read timeout.
	 */
	public void cancelTask() {
		mbCancelled = true;
		try {
			if (mInput != null)
				mInput.close();
		} catch (IOException e) {
		}
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}

	/**
	 * Runs on the timer thread; disconnecting makes the pending read fail, which ends the download
	 * loop through its IOException handler.
	 */
	class CloseConnectionTask extends TimerTask {
		@Override
		public void run() {
			closeConnection();
		}

		private void closeConnection() {
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
	}

	@Override
	protected String doInBackground(String... f_url) {
		int count;
		String fileName = f_url[1];
		OutputStream output = null;
		try {
			URL url = new URL(f_url[0]);
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setRequestMethod("GET");
			mConnection.setConnectTimeout(10 * 1000);
			mConnection.setReadTimeout(40 * 1000);
			mConnection.setDoInput(true);
			mConnection.connect();
			int lengthOfFile = mConnection.getContentLength();

			// download the file through the same connection that the timer and cancelTask disconnect
			mInput = new BufferedInputStream(mConnection.getInputStream());
			output = new FileOutputStream(fileName);

			byte data[] = new byte[1024 * 4];

			long total = 0;
			mTimer = new Timer();
			mCloseConnTask = new CloseConnectionTask();

			// force the connection closed if the download takes too long
			mTimer.schedule(mCloseConnTask, 180 * 1000);
			try {
				while ((count = mInput.read(data)) != -1) {
					if (mbCancelled) {
						fileName = null;
						break;
					}
					total += count;
					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lengthOfFile));

					// writing data to file
					if (count > 0) {
						output.write(data, 0, count);
					}
					// Stops at the announced length even if the stream stays open.
					if (lengthOfFile > 0 && total >= lengthOfFile) {
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				fileName = null;
			}

			output.flush();
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			fileName = null;
		} finally {
			// closing streams and the connection on every path; a failed download leaves no part
			// file behind for the next viewer to take as the whole image
			try {
				if (output != null)
					output.close();
				if (mInput != null)
					mInput.close();
			} catch (IOException e) {
			}
			if (mConnection != null)
				mConnection.disconnect();
			if (fileName == null && output != null)
				new File(f_url[1]).delete();
		}
		// Cancelling the timer keeps a late close task from disconnecting after the download is
		// done.
		if (mTimer != null) {
			mTimer.cancel();
		}
		return fileName;
	}
}
