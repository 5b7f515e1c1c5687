/*
 * Keeps the current user's ordered channel list and moves each channel's data to and from a
 * serialized file under the internal cache base path at /users/<userid>/<channelId>.
 * saveChannelToCacheFile writes a channel only when its dataChanged flag is set.
 * tryToReadChannelNewsList fills an empty channel back from that file, and removeUserChannel
 * deletes the file. Since userid is part of every path, it must be set before saving or reading,
 * and changing it sends all three to a different directory.
 */
package com.jalrelia.client.data;

import android.text.TextUtils;

import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.SerializeUtil;
import com.jalrelia.client.util.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class UserDataCache implements Serializable {
	private static final String LOG_TAG = UserDataCache.class.getName();
	public String fontSize = "medium";
	public int userid = -1;
	private LinkedList<Channel> userChannels = new LinkedList<Channel>();

	public int getChannelsCount() {
		return userChannels.size();
	}

	public LinkedList<Channel> getUserChannels() {
		if (userChannels == null) {
			userChannels = new LinkedList<Channel>();
		}
		return userChannels;
	}

	/**
	 * Example: with channels A, B, C, adding a new B gives A, C, B.
	 */
	public void addUserChannel(Channel channel) {
		for (int i = 0; i < userChannels.size(); i++) {
			// A matching earlier entry is removed so the new channel goes to the end.
			if (TextUtils.equals(userChannels.get(i).id, channel.id)) {
				userChannels.remove(i);
				break;
			}
		}
		userChannels.add(channel);
	}

	/**
	 * Duplicates are found through contains, which uses Channel's equals rather than the id match
	 * addUserChannel uses; when the list was null, everything is added without a check.
	 */
	public void addUserChannels(List<Channel> channels) {
		if (userChannels == null) {
			userChannels = new LinkedList<Channel>();
			userChannels.addAll(channels);
		} else {
			for (Channel c : channels) {
				if (!userChannels.contains(c))
					userChannels.add(c);
			}
		}

	}

	public void removeUserChannel(String channelId) {
		// The loop breaks right after the remove, so the for-each never advances over the changed
		// list.
		for (Channel c : userChannels) {
			if (c.id != null && c.id.equals(channelId)) {
				userChannels.remove(c);
				removeChannelCache(channelId);
				break;
			}
		}
	}

	private void removeChannelCache(String channelId) {
		try {
			// The same path that saveChannelToCacheFile and readChannelCache use.
			String filePath = StorageUtil.getInternalCacheBasePath() + "/users/"
					+ userid + "/" + channelId;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null argument leaves the current list unchanged.
	 */
	public void setUserChannels(List<Channel> channels) {
		if (channels != null) {
			userChannels.clear();
			userChannels.addAll(channels);
		}
	}

	/**
	 * Only the in-memory state is reset; cache files already on disk are not deleted.
	 */
	public void clearAllData() {
		userChannels.clear();
		fontSize = "medium";
		userid = -1;
	}

	public boolean isUserChannel(String channelId) {
		boolean isBooked = false;

		for (Channel c : userChannels) {
			if (c.id != null && c.id.equals(channelId)) {
				isBooked = true;
				break;
			}
		}
		return isBooked;
	}

	/**
	 * Matches by channel name, while isUserChannel and getChannelById match by id.
	 */
	public boolean isChannelBooked(String channelName) {

		boolean bIsBook = false;
		for (Channel channel : userChannels) {
			if (channel.name != null && channel.name.equals(channelName)) {
				bIsBook = true;

				break;
			}
		}
		return bIsBook;
	}

	public Channel getChannelById(String channelId) {

		for (Channel channel : userChannels) {
			if (channel.id != null && channel.id.equals(channelId)) {
				return channel;
			}
		}
		return null;
	}

	public void tryToReadChannelNewsList(Channel channel) {
		// The cache file is read only when the channel has no news, so a non-empty in-memory list
		// is not overwritten.
		if (channel.newsList == null || channel.newsList.size() < 1) {
			Channel cacheChannel = readChannelCache(channel.id);
			if (cacheChannel != null) {
				channel.keywords = cacheChannel.keywords;
				channel.newsList = cacheChannel.newsList;

				Log.v(LOG_TAG, "restore channel data from cache file success");

			}
		}
	}

	public void saveChannelsToCacheFile(boolean bClearData) {
		if (userChannels != null) {
			for (Channel item : userChannels) {
				saveChannelToCacheFile(item);
				// With bClearData, each list is emptied after its channel is saved, and
				// tryToReadChannelNewsList can reload it from the file later.
				if (bClearData && item.newsList != null) {
					item.newsList.clear();
				}
			}

		}
	}

	public void saveChannelToCacheFile(Channel channel) {

		if (channel.dataChanged == true) {

			// The flag is cleared before writing, so a second call does nothing until the channel
			// is marked changed again.
			channel.dataChanged = false;
			String cacheDir = StorageUtil.getInternalCacheBasePath()
					+ "/users/" + userid;
			File cacheDirFile = new File(cacheDir);
			if (!cacheDirFile.exists()) {
				cacheDirFile.mkdirs();
			}

			// news content is not written to the cache file
			LinkedList<News> newsList = channel.newsList;
			if (newsList != null) {
				for (News n : newsList) {
					// These are the same News objects the channel holds in memory, so their
					// content is gone there too after saving.
					n.content = null;
				}
			}
			String fileName = cacheDir + "/" + channel.id;
			SerializeUtil.saveObjectToFile(channel, fileName);

		}
	}

	public Channel readChannelCache(String channelId) {
		String fileName = StorageUtil.getInternalCacheBasePath() + "/users/"
				+ userid + "/" + channelId;
		return (Channel) SerializeUtil.restoreObjectFromCache(fileName);
	}
}
