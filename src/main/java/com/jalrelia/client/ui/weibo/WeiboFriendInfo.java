/*
 * Holds one Weibo user, built by fromJSON from a JSON user object's name, screen_name,
 * profile_image_url and idstr fields; null JSON yields null. It is Serializable.
 */
package com.jalrelia.client.ui.weibo;

import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.PinyinUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class WeiboFriendInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String userName;
    public String imgUrl;
    public String uid;
    public String screenName;
    public String py;

    public String toString() {
        return "UserInfo [userName=" + userName + ",uid=" + uid + ", imgUrl=" + imgUrl + ", py=" + py + "]";
    }
    public static WeiboFriendInfo fromJSON(JSONObject json) {
        if (json == null)
            return null;
        WeiboFriendInfo ret = new WeiboFriendInfo();
        ret.userName = JsonUtil.readStringFromJson(json, "name");
        ret.screenName = JsonUtil.readStringFromJson(json, "screen_name");
        ret.imgUrl = JsonUtil.readStringFromJson(json, "profile_image_url");
        ret.uid = JsonUtil.readStringFromJson(json, "idstr");
        // py is the first-letter spelling of the screen name, not of userName, and
        // PinyinComparator sorts by it.
        ret.py = PinyinUtils.converterToFirstSpell(ret.screenName);
        return ret;
    }
}
