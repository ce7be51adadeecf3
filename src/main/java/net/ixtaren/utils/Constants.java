package net.ixtaren.utils;

public class Constants {

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    public static final int MESSAGE_OBSERVER_DEFAULT_TIME = 10 * 60 * 1000;
    public static final String ALARM_TYPE_TODAY = "TODAY";
    public static final String ALARM_TYPE_DDAY = "DDAY";

    /**
     * Value 2 is not assigned; these values are used as record type codes.
     */
    public static final int TYPE_RECEIVE_MESSAGE = 0;
    public static final int TYPE_SEND_MESSAGE = 1;
    public static final int TYPE_RECEIVE_CALL = 3;
    public static final int TYPE_SEND_CALL = 4;
    public static final int TYPE_MISSED_CALL = 5;
    public static final int TYPE_STORY = 6;
    public static final int TYPE_SERVER = 7;
    public static final int VOC_REQUEST = 8;
    public static final int VOC_REPLY = 9;

    public static final String MESSAGE_SENT_TYPE_WO = "WO";
    public static final String MESSAGE_SENT_TYPE_AL = "AL";
    public static final String MESSAGE_SENT_TYPE_US = "US";

    public static final String NOTI_WIFI_TITLE = "이용안내";
    public static final String NOTI_WIFI_CONTENT = "와이파이 연결 시 LMS/MMS가 발송되지 않습니다.";

}
