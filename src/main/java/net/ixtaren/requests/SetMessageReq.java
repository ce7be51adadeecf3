package net.ixtaren.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.TreviContact;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body for saving a message activity, serialized with Gson under the listed JSON keys.
 * Every setter returns this, so calls can be chained in any order.
 */
public class SetMessageReq {

    /**
     * Sent under the key "token", unlike the "accessToken" key used by the send-result and
     * sales-login requests.
     */
    @SerializedName("token") public String mAccessToken;
    @SerializedName("actType") public String mType;
    @SerializedName("recipients") public TreviContact[] mRecipients;
    @SerializedName("carrier") public String mCarrier;
    /**
     * Primitive field, so it is serialized as 0 when setDuration is never called.
     */
    @SerializedName("duration") public long mDuration;
    @SerializedName("msgTitle") public String mMsgTitle;
    @SerializedName("msgText") public String mMsgText;
    @SerializedName("msgType") public String mMsgType;
    @SerializedName("attachFiles") public String[] mTreviAttachments;
    @SerializedName("memoText") public String mMemoText;

    @SerializedName("messageSentType") public String mMessageSentType;
    /**
     * Set by setMessageCreateDate, not by a setter named after this field.
     */
    @SerializedName("activityDate") public long mActivityDate;
    /**
     * An int here, while SetMessageSendResultReq sends its sendId as a String.
     */
    @SerializedName("sendId") public int mSendId;

    /**
     * Constructor
     * @param context Context
     */
    public SetMessageReq(Context context) {

        // Read from stored preferences when the request is built. If nothing is stored, an empty
        // string is sent, not null.
        mAccessToken = CrimAppPref.getStringValue(context, "access_token", "");
        // The carrier is filled in once here and has no setter.
        mCarrier = CommonUtil.getOperatorTitle(context);
    }

    /**
     * setActType
     * @param type String
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setActType(String type) {
        mType = type;
        return this;
    }

    /**
     * setRecipients
     * @param recipients TreviContact[]
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setRecipients(TreviContact[] recipients) {
        // The caller's array is stored as is, so later changes to it show up in the serialized
        // request.
        mRecipients = recipients;
        return this;
    }

    /**
     * setDuration
     * @param duration long
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    /**
     * setMsgTitle
     * @param msgTitle String
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setMsgTitle(String msgTitle) {
        mMsgTitle = msgTitle;
        return this;
    }

    /**
     * setMsgText
     * @param msgText String
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setMsgText(String msgText) {
        mMsgText = msgText;
        return this;
    }

    /**
     * setMsgType
     * @param msgType String
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setMsgType(String msgType) {
        mMsgType = msgType;
        return this;
    }

    /**
     * setAttachments
     * @param treviAttachments String[]
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setAttachments(String[] treviAttachments) {
        mTreviAttachments = treviAttachments;
        return this;
    }

    /**
     * setMemoText
     * @param memoText String
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setMemoText(String memoText) {
        mMemoText = memoText;
        return this;
    }

    /**
     * setMessageSentType
     * @param messageType String
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setMessageSentType(String messageType) {
        mMessageSentType = messageType;
        return this;
    }

    /**
     * setMessageCreateDate
     * @param activityDate long
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setMessageCreateDate(long activityDate) {
        mActivityDate = activityDate;
        return this;
    }

    /**
     * setSendId
     * @param sendId Int
     * @return SetMessageReq. 클래스 자신의 객체
     */
    public SetMessageReq setSendId(int sendId) {
        mSendId = sendId;
        return this;
    }
}
