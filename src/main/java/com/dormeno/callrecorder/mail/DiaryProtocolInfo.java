/*
 * Holds the server hosts, request paths and multipart field names, which the request classes join
 * into full URLs and form parts.
 */
package com.dormeno.callrecorder.mail;

public class DiaryProtocolInfo {
    /**
     * A full URL is a host plus a sub-path: sending mail uses HOST and the version check uses
     * APP_HOST.
     */
    public class UrlInfo {
        public static final String HOST = "https://www.mailservice.example";
        public static final String APP_HOST = "https://m.rec.mailservice.example";

        // 버전 체크
        public static final String MAIL_VERSION_CHECK_SUBURL = "/app/init.ncn";

        // 메일 보내기
        public static final String MAIL_SEND_SUBURL = "/m/mail/send.ncn";
    }

    /**
     * These are the part names for the send-mail multipart body.
     */
    public class ParamKey {
        public static final String FROM = "from";
        public static final String TO = "to";
        public static final String TITLE = "title";
        public static final String CONTENTS = "contents";
        public static final String FILE = "file";
    }
}
