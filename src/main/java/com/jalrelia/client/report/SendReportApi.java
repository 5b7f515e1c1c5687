/*
 * Posts log data to the log server in one of two modes, chosen by whichever setLogData overload
 * was called before the task runs. Realtime mode writes a string as the raw request body. File
 * mode gzips the named file into a sibling file with ".zip" appended, marks the request as zipped,
 * and streams that file. On an IOException in realtime mode, the string is written to
 * LogOfflineFile.
 */
package com.jalrelia.client.report;

import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskExecuteException;
import com.jalrelia.client.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class SendReportApi extends BaseAPITask {
	private static final String LOG_TAG = SendReportApi.class.getName();
	/**
	 * Selects the branch in writePostContent: true posts mLogString, false posts the zipped
	 * mLogFileName.
	 */
	boolean mbRealTimeLog;
	String mLogFileName;
	String mLogString;
	
	public SendReportApi(BaseTaskListener listener, BaseParentTask parent) {
		super(listener, parent);
		mApiRequest = new SendReportApiRequest();
		mHasContentToPost = true;
		mIsJSONResult = true;
	}
	
	public SendReportApi(BaseTaskListener listener) {
		this(listener, null);
	}
	
	public void setLogData(String log, boolean realTime) {
		mLogString = log;
		mbRealTimeLog = realTime;
	}

	/**
	 * Switches to file mode and flags the request body as zipped.
	 */
	public void setLogData(String fileName) {
		mApiRequest.setContentZipped(true);
		mLogFileName = fileName;
		mbRealTimeLog = false;
	}
	
	/**
	 * Response data is ignored; callers judge the send by the task and API results.
	 */
	@Override
	protected void parseResponseContent(JSONObject data) {
		
	}
	
	@Override
	protected void writePostContent(OutputStream out) throws TaskExecuteException {
		try {
			if(mbRealTimeLog) {
				// getBytes() encodes with the platform default charset.
				out.write(mLogString.getBytes());
			} else {
				File file = new File(mLogFileName);
				// If the file does not exist, nothing is written to out and no error is raised.
				if(file.exists()) {
					byte[] buffer = new byte[4096];
					BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
					String zipfileName = mLogFileName+".zip";
					File zipFile = new File(zipfileName);
					// A ".zip" file left from an earlier send is deleted first; for example,
					// "log.txt" is always compressed to "log.txt.zip".
					if( zipFile.exists()) {
						zipFile.delete();
					}
					
					GZIPOutputStream gzipos = new GZIPOutputStream(new FileOutputStream(zipfileName));
					
					// The copy loop ends when read returns -1 at end of file.
					int read = in.read(buffer);
					while(read > 0){
						gzipos.write(buffer, 0, read);
						read = in.read(buffer);
					}
					// The gzip stream is closed before the zip file is reopened, so the gzip
					// trailer is on disk and the file is complete when it is streamed.
					gzipos.flush();
					in.close();
					gzipos.close();
					
					// Sends the compressed file in chunks of up to 4096 bytes, flushing after each
					// chunk.
					BufferedInputStream zipIn = new BufferedInputStream(new FileInputStream(zipfileName));
					read = zipIn.read(buffer);
					while(read > 0) {
						out.write(buffer, 0, read);
						out.flush();
						read = zipIn.read(buffer);	
					}
					zipIn.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only realtime data is saved offline; in file mode the source file is left on disk.
			if(mbRealTimeLog) {
				saveToOfflineLog();
			}			
		}
	}
	
	private void saveToOfflineLog() {
		LogOfflineFile.writeLog(mLogString);
		Log.v(LOG_TAG, "save to offline file when send failed");
	}
}
