/*
 * Keeps an append-only text file, report.log in the internal cache directory, which collects
 * report entries one per line, and rotates it into report.log1 for upload. writeLog lazily creates
 * one shared instance that holds the open stream and a running size. Once that size passes
 * HipuConstants.MAX_LOG_LENGTH, the application is asked to send the offline log. backupOldLogFile
 * closes the stream, moves or appends report.log into report.log1 and reopens a fresh report.log.
 * sendOfflineLogFile reads only report.log1 and deleteBackupLogFile removes it, so a backup has to
 * run first for recent entries to be sent.
 */
package com.jalrelia.client.report;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogOfflineFile {

	private static final String LOG_FILE_NAME = "report.log";
	
	private static final String LOG_TAG = LogOfflineFile.class.getName();

	/**
	 * Shared instance, created on the first writeLog; volatile so the double-checked creation in
	 * writeLog publishes a fully built object.
	 */
	private static volatile LogOfflineFile mInstance = null;

	File mLogFile = null;

	/**
	 * Starts as the file's byte length when the stream is opened, then grows by log.length() on
	 * each successful write; compared against MAX_LOG_LENGTH.
	 */
	long mOffset = 0;

	/**
	 * Null when the file could not be opened, and while backupOldLogFile has closed it;
	 * writeLogToFile checks for null and drops the entry.
	 */
	BufferedOutputStream mOs = null;
	
	private LogOfflineFile(){
		
		initLogFile();
	}

	/**
	 * Also run again by backupOldLogFile after rotation, so it rebuilds mLogFile, mOs and mOffset
	 * from scratch rather than reusing them.
	 */
	private void initLogFile() {
		
		String dataDir = StorageUtil.getInternalCacheBasePath();
		
		String filename = dataDir + "/" + LOG_FILE_NAME;
		
		Log.v(LOG_TAG, "dateDir =" + dataDir);

		mLogFile = new File(filename);

		if (!mLogFile.exists()) {
			try {
				mLogFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Log.v(LOG_TAG, "create log file failed");
			}
		}

		try {
			// Append mode keeps entries already in the file, for example ones left from an earlier
			// run.
			mOs = new BufferedOutputStream(new FileOutputStream(mLogFile, true));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.v(LOG_TAG, "create log output stream failed");
		}

		mOffset = mLogFile.length();
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one.
	 */
	public static void writeLog(String log) {
		if (mInstance == null) {
			synchronized (LogOfflineFile.class) {
				if (mInstance == null) {
					mInstance = new LogOfflineFile();
				}
			}
		}
		mInstance.writeLogToFile(log);
	}

	private void writeLogToFile(String log) {
		if (mOs == null) {
			Log.e(LOG_TAG, "output stream is null, write log failed");
			return;
		}

		Log.v(LOG_TAG, "log:\n" + log);

		try {
			mOs.write(log.getBytes());
			mOs.write("\n".getBytes());
			// Flushing after every entry puts it on disk before backupOldLogFile copies or renames
			// the file.
			mOs.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "write log to file failed");
			return;
		}
		// mOffset is not reset here; it only falls when backupOldLogFile reinitialises the
		// instance, so every later write above the limit calls handleLogFull again.
		mOffset += log.length();

		if (mOffset > HipuConstants.MAX_LOG_LENGTH) {
			// 当 log file 超过 60 * 1024 b(60KB)时，发送 log file 到服务器
			handleLogFull();
		}
	}

	private void handleLogFull() {
		HipuApplication.getApplication().sendOffLineLogFile();
	}

	public static void sendOfflineLogFile(BaseTaskListener listener) {

		String dataDir = StorageUtil.getInternalCacheBasePath();

		String filename = dataDir + "/" + LOG_FILE_NAME + "1";
		
		File f = new File(filename);
		// Only the backup file is sent, and only when it holds at least 10 bytes; an empty or
		// nearly empty file is left alone.
		if(f.exists() && f.length()>=10){
			SendReportApi api = new SendReportApi(listener);
			api.setLogData(filename);
			api.dispatch();
			Log.e(LOG_TAG, "going to send log file:" + filename);
		}
	}

	// 备份 log 文件
	public static void backupOldLogFile() {
		String dataDir = StorageUtil.getInternalCacheBasePath();

		String newFilename = dataDir + "/" + LOG_FILE_NAME + "1";
		String oldFilename = dataDir + "/" + LOG_FILE_NAME;

		File oldFile = new File(oldFilename);
		File newFile = new File(newFilename);

		// 先关闭数据流
		if (mInstance != null) {
			try{
				// Closing flushes and releases the file before it is copied or renamed; any
				// failure is ignored, and the null mOs makes writes drop entries until initLogFile
				// runs.
				mInstance.mOs.close();
			}catch(Exception e){}
			mInstance.mOs = null;
		}
		
		// 文件备份
		if (oldFile.exists()) {
			// With an existing backup, report.log is appended to it and then deleted; without one,
			// report.log is renamed to become the backup.
			if (newFile.exists()) {
				// 当备份log1文件存在时，把log文件的内容追加到log1文件后面
				BufferedOutputStream os = null;
				BufferedInputStream in = null;
				try {
					os = new BufferedOutputStream(new FileOutputStream(newFile, true));
					in = new BufferedInputStream(new FileInputStream(oldFile));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (os == null || in == null) {
					return;
				}

				// Copies in 4096-byte chunks until read returns -1 at end of file.
				byte[] buf = new byte[4096];
				int len = 0;
				try {
					while (true) {
						len = in.read(buf);
						if (len <=  0) {
							break;
						}
						os.write(buf, 0, len);
					}
					in.close();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				oldFile.delete();
			}
			else{
			
				oldFile.renameTo(newFile);
			}
			
			Log.e(LOG_TAG, "backup log file success");
			// 重新初始化log文件，重新打开数据流
			if(mInstance != null){
				// Recreates an empty report.log, reopens the stream and sets mOffset to the new
				// file's length, so size tracking restarts.
				mInstance.initLogFile();
			}
		}
	}

	// 删除备份文件 "report.log1"
	public static void deleteBackupLogFile() {
		String dataDir = StorageUtil.getInternalCacheBasePath();

		String newFilename = dataDir + "/" + LOG_FILE_NAME + "1";

		File newFile = new File(newFilename);

		if (newFile.exists()) {
			newFile.delete();
		}
	}
}
