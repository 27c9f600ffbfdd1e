/*
 * Keeps the settings used for third-party sign-in: share-SDK and platform app keys, the Weibo
 * redirect address and the OAuth permission scopes for Weibo and QQ. It also holds the numeric
 * source codes that tell where a user's login came from, plus the table that turns a ShareSDK
 * platform id into one of those codes.
 */
package com.lenovo.vcs.magicshow.thirdLib;

import java.util.HashMap;
import java.util.Map;

public class ThirdLibConstants {
    //Start. share sdk
    public static final String SHARE_SDK_APPKEY = "YOUR_SHARE_SDK_APPKEY";
    
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"; 
    
    /**
     * Comma-separated permission list requested during Weibo authorization; the pieces are joined
     * at compile time into one string.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write," +
        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
        "follow_app_official_microblog," + "invitation_write";
    
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    
    public static final String QQ_SCOPE =
                "get_user_info," +"get_simple_userinfo";
    //END. share sdk
    
    //Start. Source definition
    public static final int UNKNOWN_SOURCE = -1;
    
    public static final int WEAVER_SOURCE = 0;
    
    public static final int WEIBO_SOURCE = 3;
    
    public static final int QQ_SOURCE = 4;
    
    /**
     * Keys are the ShareSDK platform ids also used by ThirdLoginHelper.isValid, 1 for Weibo and 7
     * for QQ. For example, get(7) gives QQ_SOURCE, which is 4, and any other key gives null. The
     * map is filled in an instance initializer of an anonymous HashMap subclass.
     */
    public static final Map<Integer, Integer> PLATFORM2SOURCE_MAP = new HashMap<Integer, Integer>() {
        {
            put(1, WEIBO_SOURCE); //Weibo
            put(7, QQ_SOURCE); //QQ
        }
    };
    
    //END. Source definition
}
