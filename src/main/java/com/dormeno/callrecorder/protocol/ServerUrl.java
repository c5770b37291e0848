/*
 * Holds the server base addresses and the paths that are appended to them to form request URLs.
 */
package com.dormeno.callrecorder.protocol;

public class ServerUrl {
    // Server
    public static final String APP_HOST = "https://m.rec.appserver.example";
    public static final String HOST = "https://www.appserver.example";
    /**
     * GetNewWallpaperRequest joins this base with NEW_WALLPAPER_PATH by plain concatenation, which
     * works because every path begins with a slash and no base ends with one.
     */
    public static final String SERVER_URL = "https://m.wp.appserver.example";
    // SubUrl
    public static final String NEW_WALLPAPER_PATH = "/app/pic/recency/list.ncn";
    public static final String POPULAR_WALLPAPER_PATH = "/app/pic/best/list.ncn";
    public static final String CATEGORY_WALLPAPER_PATH = "/app/pic/cate/list.ncn";
    public static final String WALLPAPER_DOWNLOAD_COUNT = "/comn/board/download.ncn";

    // Mail
    public static final String MAIL_SEND_SUBURL = "/m/mail/send.ncn";

    public static final String MAIL_VERSION_CHECK_SUBURL = "/app/init.ncn";
}
