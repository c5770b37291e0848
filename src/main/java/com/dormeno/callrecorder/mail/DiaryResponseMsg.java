/*
 * DiaryResponseMsg carries the result of a server request as a code, a message and a value. It
 * also holds the JSON key names used to read responses. The request classes build one instance per
 * call, from either the parsed body or a fixed failure code, and return it or pass it to the
 * listener. Only the three envelope keys and RESULT_SRC_KEY are read by the parsers in these
 * files; the other constants only name fields.
 */
package com.dormeno.callrecorder.mail;

public class DiaryResponseMsg {
    /**
     * The default 0 equals DiaryResponseCode.SUCCESS, so a message built with the no-argument
     * constructor reads as a success.
     */
    public int resultCode = 0; // 결과코드
    public String resultMessage = ""; // 결과메세지
    /**
     * This stays null unless the three-argument constructor is used. Both parsers store a String
     * here and use "" when no value was found.
     */
    public Object resultValue; // 결과값

    /**
     * Leaves every field at its default: code 0, message "", value null.
     */
    public DiaryResponseMsg() {

    }

    /**
     * The request classes use this for failures, such as NETWORK_ERROR or DATA_ERROR with an empty
     * message, so resultValue stays null.
     */
    public DiaryResponseMsg(int resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public DiaryResponseMsg(int resultCode, String resultMessage, Object resultValue) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.resultValue = resultValue;
    }

    /**
     * These are the envelope keys of a response. DiarySendMailRequest.parse matches the code and
     * message keys ignoring case, so "RTNCODE" also matches.
     */
    public static final String RESULT_CODE_KEY = "rtncode";
    public static final String RESULT_MESSAGE_KEY = "rtnmsg";
    public static final String RESULT_VALUE_KEY = "rtnval";

    /**
     * These are keys for user and diary fields.
     */
    public static final String RESULT_NICK_IMAGE_KEY = "nickimg";
    public static final String RESULT_AUTHORITY_KEY = "authority";
    public static final String RESULT_DIARY_IMAGE_KEY = "mdiaryimg";
    public static final String RESULT_WEB_DIARY_IMAGE_KEY = "wdiaryimg";
    public static final String RESULT_CREATE_DATE_KEY = "create_dt";
    public static final String RESULT_MODIFY_DATE_KEY = "modify_dt";
    public static final String RESULT_LIST_KEY = "list";

    /**
     * These are per-diary keys. Several share a string with keys elsewhere in this class, so
     * either constant finds the same JSON field.
     */
    public static final String RESULT_DIARY_SEQ_KEY = "seq";
    public static final String RESULT_DIARY_PARENT_SEQ_KEY = "parentseq";
    public static final String RESULT_DIARY_TITLE_KEY = "title";
    public static final String RESULT_DIARY_MAIN_IMG_KEY = "mainimg";
    public static final String RESULT_DIARY_KEYWORD_KEY = "keyword";
    public static final String RESULT_DIARY_EDT_KEY = "edt";
    /**
     * This is the same string as RESULT_NICK_IMAGE_KEY.
     */
    public static final String RESULT_DIARY_NICK_IMG_KEY = "nickimg";
    public static final String RESULT_DIARY_DEL_YN_KEY = "delyn";
    public static final String RESULT_DIARY_STATUS_CD_KEY = "statuscd";
    public static final String RESULT_DIARY_CATEGORY_KEY = "category";
    public static final String RESULT_DIARY_USER_IP_KEY = "userip";
    public static final String RESULT_DIARY_CREATE_DATE_KEY = "date";
    public static final String RESULT_DIARY_CREATE_TIME_KEY = "time";
    public static final String RESULT_DIARY_CREATE_TIMEZONE_KEY = "timezoneOffset";
    public static final String RESULT_DIARY_CONTENTS_KEY = "contents";
    public static final String RESULT_DIARY_NICK_NAME_KEY = "nicknm";
    public static final String RESULT_DIARY_LIMIT_FIRST_KEY = "limitfirst";
    public static final String RESULT_DIARY_LIMIT_LAST_KEY = "limitlast";
    public static final String RESULT_DIARY_SDT_KEY = "sdt";
    public static final String RESULT_DIARY_CLICK_COUNT_KEY = "clickcnt";
    public static final String RESULT_DIARY_LIKE_COUNT_KEY = "likeitcnt";
    public static final String RESULT_DIARY_COMMENT_COUNT_KEY = "commentcnt";
    public static final String RESULT_DIARY_NATION_CD_KEY = "nationcd";
    public static final String RESULT_DIARY_NATION_EN_KEY = "nationnmen";
    public static final String RESULT_DIARY_NATION_KR_KEY = "nationnmkr";
    public static final String RESULT_DIARY_KEYNUM_KEY = "keynum";
    public static final String RESULT_DIARY_PAGE_KEY = "page";

    /**
     * These keys name the parts of a creation date and a location.
     */
    public static final String RESULT_DIARY_CREATE_DATE_GROUP_KEY = "createdt";
    public static final String RESULT_DIARY_CREATE_YEAR_KEY = "year";
    public static final String RESULT_DIARY_CREATE_MONTH_KEY = "month";
    public static final String RESULT_DIARY_CREATE_DAY_KEY = "day";
    public static final String RESULT_DIARY_CREATE_HOURS_KEY = "hours";
    public static final String RESULT_DIARY_CREATE_MINUTES_KEY = "minutes";
    public static final String RESULT_DIARY_CREATE_SECONDS_KEY = "seconds";
    public static final String RESULT_DIARY_LAT_KEY = "lat";
    public static final String RESULT_DIARY_LNG_KEY = "lng";
    public static final String RESULT_DIARY_ADDRESS_KEY = "address";
    public static final String RESULT_DIARY_EMAIL_KEY = "email";
    public static final String RESULT_DIARY_MODIFY_DT_KEY = "modifydt";
    public static final String RESULT_DIARY_GUBUN_KEY = "gubun";

    /**
     * These are account and profile keys.
     */
    public static final String RESULT_NAME_KEY = "name";
    public static final String RESULT_PW_KEY = "passwd";
    public static final String RESULT_NEW_PW_KEY = "newpasswd";
    /**
     * This is the same string as RESULT_DIARY_NICK_NAME_KEY.
     */
    public static final String RESULT_NICK_NAME_KEY = "nicknm";
    public static final String RESULT_RECEIVE_EMAIL_KEY = "receive_email_yn";
    public static final String RESULT_RECEIVE_SMS_KEY = "receive_sms_yn";
    /**
     * This is the same string as RESULT_DIARY_EMAIL_KEY.
     */
    public static final String RESULT_IMAIL_KEY = "email";
    public static final String RESULT_CERTCODE1_KEY = "certcode1";
    public static final String RESULT_CERTCODE2_KEY = "certcode2";
    public static final String RESULT_DETAIL_KEY = "detail";

    /**
     * The send-mail parser copies this field into resultValue. It is also the part name sent with
     * an attachment.
     */
    public static final String RESULT_SRC_KEY = "src";
}
