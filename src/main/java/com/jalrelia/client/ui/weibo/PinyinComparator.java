/*
 * Orders WeiboFriendInfo objects by their py strings, ignoring case.
 */
package com.jalrelia.client.ui.weibo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<WeiboFriendInfo> {

	@Override
	public int compare(WeiboFriendInfo lhs, WeiboFriendInfo rhs) {
		return lhs.py.compareToIgnoreCase(rhs.py);
	}

}
