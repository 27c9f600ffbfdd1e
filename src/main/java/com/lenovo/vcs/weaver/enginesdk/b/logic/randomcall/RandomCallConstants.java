/*
 * String keys shared with RandomCallLogic. LOGIC_HOST forms the host of its registration URI,
 * LogicPath values are compared with request URI paths, and LogicParam names are the keys used to
 * read request parameters.
 */
package com.lenovo.vcs.weaver.enginesdk.b.logic.randomcall;

public class RandomCallConstants {
    public static final String LOGIC_HOST = "randomcall";
    /**
     * RandomCallLogic compares each value with the request path using exact equality, so the
     * leading slash is required.
     */
    public static class LogicPath {
        public static final String REGISTER = "/register";
        public static final String UNREGISTER = "/unregister";
        public static final String LIST = "/list";
        public static final String PICWALL_LIST = "/picwall_list";
        public static final String MSG = "/msg";
        public static final String UPGRADE = "/upgrade";

    }
    
    /**
     * The value stored under each key is cast by RandomCallLogic: token, version and branch to
     * String, and list_start, list_count and expire_time to Integer.
     */
    public static class LogicParam{
        public static final String USER_ID = "userid";
        public static final String TOKEN = "token";
        public static final String LIST_START = "list_start";
        public static final String LIST_COUNT = "list_count";
        public static final String EXPIRE_TIME_IN_S = "expire_time";
        public static final String VERSION = "version";
        public static final String BRANCH = "branch";
    }
}
