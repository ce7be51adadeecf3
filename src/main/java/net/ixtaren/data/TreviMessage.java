package net.ixtaren.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackMessage;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.model.PhoneMessageResult;
import net.ixtaren.model.TreviContact;
import net.ixtaren.requests.GetSendingMessageInfoReq;
import net.ixtaren.requests.SetMessageReq;
import net.ixtaren.requests.SetMessageSendResultReq;
import net.ixtaren.responses.GetSendingMessageInfoRes;
import net.ixtaren.responses.SetMessageSendResultRes;
import net.ixtaren.transactions.GetSendingMessageInfoTransaction;
import net.ixtaren.transactions.SetMessageSendResultTransaction;
import net.ixtaren.transactions.SetMessageTransaction;

/**
 * Trevi Message 관련 Class
 *
 */
public class TreviMessage {
    /**
     * These codes are sent as plain strings, so they must match the values the server accepts
     * exactly.
     */
    public static final String TYPE_LMS= "LMS";
    public static final String TYPE_MMS = "MMS";
    /**
     * The memo type uses "MM", not "MEMO", so do not confuse it with MMS.
     */
    public static final String TYPE_MEMO = "MM";
    public static final String TYPE_SMS = "SMS";

    /**
     * Activity codes use a two-letter scheme. The first letter is M for message or C for call, and
     * the second is C or R for received or S for sent. "MG" is a multi-recipient send.
     */
    public static final String TYPE_RECEIVE_MESSAGE = "MC";
    public static final String TYPE_SEND_MESSAGE = "MS";
    public static final String TYPE_RECEIVE_CALL = "CR";
    public static final String TYPE_SEND_CALL = "CS";
    public static final String TYPE_SEND_MULTI_MESSAGE = "MG";

    /**
     * The SerializedName keys are the JSON field names, so renaming a Java field is safe but
     * changing a key breaks the wire format.
     */
    @SerializedName("recipients")
    public TreviContact[] mRecipients;

    @SerializedName("msgTitle")
    public String mMsgTitle;

    @SerializedName("msgText")
    public String mMsgText;

    @SerializedName("msgType")
    public String mMsgType;

    /**
     * A long with no unit shown. It is passed through unchanged.
     */
    @SerializedName("activityDate")
    public long mActivityDate;

    @SerializedName("duration")
    public long mDuration;

    @SerializedName("actType")
    public String mType;

    @SerializedName("attachFiles")
    public String[] mTreviAttachments;

    @SerializedName("memoText")
    public String mMemoText;

    @SerializedName("token")
    public String mAccessToken;

    @SerializedName("messageSentType")
    public String mMessageSentType;

    @SerializedName("carrier")
    public String mCarrier;

    /**
     * A primitive int, so it is serialized as 0 when it is never set.
     */
    @SerializedName("sendId")
    public int mSendId;


    /**
    * 메세지 타입에 따른 Trevi Message Forwarding.
     *
     * @param context           APP Context
     * @param actType           Activity Type(Message, Call)
     * @param recipients        받는 사람
     * @param duration          통화시간
     * @param msgTitle          메세지 제목
     * @param msgText           메세지 내용
     * @param msgType           메세지 Type(MC, CR, MS, CS)
     * @param attachments       첨부파일
     * @param memo              메모내용
     * @param treviMessageSentType   전송 메세지 타입(SMS, LMS)
     * @param createDate        메세지 생성일
     * @param sendId            메세지 ID
     * @param transactionCallback   콜백
     */
    public void setMessage(final Context context, String actType, TreviContact[] recipients, long duration, String msgTitle, String msgText, String msgType, String[] attachments, String memo, String treviMessageSentType, long createDate, int sendId, final TransactionCallback<TreviCallbackMessage> transactionCallback) {

        // The request is built with chained setters, so each setter must return the same request
        // for the chain to work.
        SetMessageReq request = new SetMessageReq(context);
        request.setActType(actType)
                .setRecipients(recipients)
                .setDuration(duration)
                .setMsgTitle(msgTitle)
                .setMsgText(msgText)
                .setMsgType(msgType)
                .setAttachments(attachments)
                .setMemoText(memo)
                .setMessageSentType(treviMessageSentType)
                .setMessageCreateDate(createDate)
                .setSendId(sendId);

        SetMessageTransaction transaction = new SetMessageTransaction(context, request, new TransactionCallback<TreviCallbackMessage>() {
            @Override
            public void onSuccess(TreviCallbackMessage returnObject) {

                transactionCallback.onSuccess(returnObject);
            }

            @Override
            public void onFail(VolleyError te) {

                // Logs before forwarding, so the failure is recorded even if the caller's callback
                // throws.
                Log.d("SetMessageTransaction", "onFail: " + te.getLocalizedMessage());
                transactionCallback.onFail(te);
            }
        });
    }

    /**
     * 메세지 타입에 따른 Trevi Message Forwarding.
     *
     * @param context           APP Context
     * @param actType           Activity Type(Message, Call)
     * @param recipients        받는 사람
     * @param duration          통화시간
     * @param msgTitle          메세지 제목
     * @param msgText           메세지 내용
     * @param msgType           메세지 Type(MC, CR, MS, CS)
     * @param attachments       첨부파일
     * @param memo              메모내용
     * @param treviMessageSentType   전송 메세지 타입(SMS, LMS)
     * @param createDate        메세지 생성일
     * @param transactionCallback   콜백
     */
    public void setMessage(final Context context, final String actType, final TreviContact[] recipients, final long duration, final String msgTitle, final String msgText, final String msgType, final String[] attachments, final String memo, final String treviMessageSentType, final long createDate, final TransactionCallback<TreviCallbackMessage> transactionCallback) {

        SetMessageReq request = new SetMessageReq(context);
        request.setActType(actType)
                .setRecipients(recipients)
                .setDuration(duration)
                .setMsgTitle(msgTitle)
                .setMsgText(msgText)
                .setMsgType(msgType)
                .setAttachments(attachments)
                .setMemoText(memo)
                .setMessageSentType(treviMessageSentType)
                .setMessageCreateDate(createDate);

        SetMessageTransaction transaction = new SetMessageTransaction(context, request, new TransactionCallback<TreviCallbackMessage>() {
            @Override
            public void onSuccess(TreviCallbackMessage returnObject) {

                transactionCallback.onSuccess(returnObject);
            }

            @Override
            public void onFail(VolleyError te) {

                Log.d("SetMessageTransaction", "onFail: " + te.getLocalizedMessage());
                transactionCallback.onFail(te);
            }
        });
    }


    /**
     * App 사용자의 전송 메세지 정보를 요청한다.
     *
     * @param context               APP Context
     * @param sendId                메세지 ID
     * @param callback              콜백
     *
     */
    public void getSendingMessageInfo(Context context, String sendId, final TransactionCallback<GetSendingMessageInfoRes> callback) {

        // sendId is a String here, but the setMessage overload takes an int.
        GetSendingMessageInfoReq request = new GetSendingMessageInfoReq(context);
        request.setSendId(sendId);

        // Unlike the other transactions, this one is built without a context.
        GetSendingMessageInfoTransaction transaction = new GetSendingMessageInfoTransaction(request, new TransactionCallback<GetSendingMessageInfoRes>() {
            @Override
            public void onSuccess(GetSendingMessageInfoRes returnObject) {

                callback.onSuccess(returnObject);
            }

            @Override
            public void onFail(VolleyError e) {

                callback.onFail(e);
            }
        });
    }

    /**
     * App 사용자의 '전송 메시지 결과를 전송합니다'.
     *
     * @param context               APP Context
     * @param sendid                메세지 ID
     * @param resultList            결과 List
     * @param callback              콜백
     *
     */
    public static void setMessageSendReult(Context context, String sendid, ArrayList<PhoneMessageResult> resultList, final TransactionCallback<SetMessageSendResultRes> callback) {

        // The result list is passed by reference, so changing it after this call may change what
        // gets sent.
        SetMessageSendResultReq request = new SetMessageSendResultReq(context);
        request.setSendId(sendid);
        request.setResultList(resultList);

        SetMessageSendResultTransaction transaction = new SetMessageSendResultTransaction(context, request, new TransactionCallback<SetMessageSendResultRes>() {
            @Override
            public void onSuccess(SetMessageSendResultRes returnObject) {

                callback.onSuccess(returnObject);
            }

            @Override
            public void onFail(VolleyError e) {

                callback.onFail(e);
            }
        });
    }

    /**
     * NULL 체크
     *
     * @return  nullException
     */
    protected static VolleyError getException() {

        VolleyError nullException = null;

        // Returns null when the context exists, or otherwise an error that can be passed straight
        // to onFail.
        if (getContext() == null) {

            nullException = new VolleyError("Context is NULL!!");
        }

        return nullException;
    }


    /**
     * Get Application Context
     *
     * @return  application context
     */
    protected static Context getContext() {

        return Crim.getInstance().getApplicationContext();
    }
}
