/*
 * Stores a Weibo friends list as one Java-serialized object in a fixed file under the app's
 * internal cache directory, and reads it back or deletes it. All three methods build the same path
 * from StorageUtil's internal cache base path plus WEIBO_CACHE_NAME, so they all act on one file.
 * Reading returns null when the file is absent or cannot be deserialized. Saving replaces the
 * whole file, and clearing removes it so the next read misses.
 */
package com.jalrelia.client.ui.weibo;

import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * 微博好友列表缓存相关的工具方法
 */
public class WeiboFriendsCacheUtil
{
	/**
	 * File name under the internal cache base path, shared by read, save and clear.
	 */
	public static final String WEIBO_CACHE_NAME = "weibo_friends";

	private static final String LOG_TAG = WeiboFriendsCacheUtil.class.getName();

	public static ArrayList<WeiboFriendInfo> readWeiboFriendsFromCache()
	{
		// Stays null when the file is missing, when reading throws, or when the stored object is
		// null. The fetch task treats null and an empty list alike as a cache miss.
		ArrayList<WeiboFriendInfo> list = null;
		String file = StorageUtil.getInternalCacheBasePath() + "/" + WEIBO_CACHE_NAME;
		File f = new File(file);
        if (f.exists())
        {
        	Object obj = null;
			try
			{
	            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
	            ObjectInputStream in;
	            in = new ObjectInputStream(buf);
	            // The object read here is whatever saveWeiboFriendsToCache wrote, an ArrayList of
	            // WeiboFriendInfo, so those elements must remain serializable.
	            obj = in.readObject();
	            in.close();
			} 
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
		        Log.w(LOG_TAG,"read weibo friends list from cache failed!");
			}
			// obj is still null if any exception was caught above, so list stays null in that
			// case.
			if(obj != null)
			{
				list = (ArrayList<WeiboFriendInfo>)obj;
			}
        }
        return list;
	}

	public static void saveWeiboFriendsToCache(ArrayList<WeiboFriendInfo> friendsList)
	{
		String file = StorageUtil.getInternalCacheBasePath() + "/" + WEIBO_CACHE_NAME;
		File f = new File(file);
        // Creating the file first lets a creation failure be logged on its own and abort the save
        // before any stream is opened.
        if (!f.exists())
        {
        	try {
				f.createNewFile();
			} 
        	catch (IOException e)
			{
				e.printStackTrace();
		        Log.w(LOG_TAG,"create weibo friends cache file failed");
		        return;
			}
        }
    	try
		{
            BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(f));
			ObjectOutputStream out = new ObjectOutputStream(buf);
            out.writeObject(friendsList);
            // Flushing pushes the bytes held in the buffered stream through to the file before it
            // is closed.
            out.flush();
            out.close();  
		} 
    	catch (Exception e)
		{
			e.printStackTrace();
	        Log.w(LOG_TAG,"Save weibo friends list failed");
		}
	}

	public static void clearWeiboFriendsCache()
	{
		// Deleting the file makes the next read return null, so the fetch task goes to the server.
		String file = StorageUtil.getInternalCacheBasePath() + "/" + WEIBO_CACHE_NAME;
		File f = new File(file);
        if (f.exists())
        {
        	f.delete();
        }
	}
}
