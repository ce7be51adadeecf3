/*
 * Sends one text body to a set of recipients with duplicate numbers removed, on a background
 * thread, and reports the outcome through a SodaCallback. run() may first store each message in
 * the sent-SMS provider, then calls sendSms, which splits the body and hands it to SmsManager with
 * sent intents carrying a per-recipient token. A SmsSentReceiver registered for each recipient
 * turns the first matching SMS_SENT result into a SodaMessage, adds it to the shared mSentMessages
 * list and counts it in mSendCount. When that count reaches the recipient count, the callback gets
 * the collected messages. A send exception also counts the recipient as done and fires the
 * callback at once, so the callback can run more than once per thread.
 */
package net.sylelin.lab.soda.sms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.google.android.mms.pdu.PduHeaders;

import app.mms.util.MmsHelper;
import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.dao.SodaDaoStandard;
import ib.soda.model.SodaAddress;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sylelin.lab.soda.core.UriConstants;
import net.sylelin.lab.soda.util.DisplayNameUtils;
import net.sylelin.lab.soda.util.SodaUtils;

//
// SMS (LMS) SEND CLASS
//
public class SmsSendThread extends Thread implements UriConstants {

    /**
     * The same body goes to every recipient.
     */
    private String mMessageBody = null;

    /**
     * Called once per send exception and once when the last result arrives.
     */
    private SodaCallback mCallback = null;
    protected Context mContext = null;

    /**
     * Filled from mAddressMap values, so each number appears once, in HashMap iteration order
     * rather than input order.
     */
    protected List<SodaAddress> mRecipients = new ArrayList<SodaAddress>();
    protected List<SodaMessage> mSentMessages = new ArrayList<SodaMessage>();
    /**
     * Keyed by mNumber, so a later address with the same number replaces an earlier one.
     */
    private HashMap<String, SodaAddress> mAddressMap = new HashMap<String, SodaAddress>();

    /**
     * Counts recipients whose outcome is settled, whether by a receiver result or by a send
     * exception. The receiver compares it with mRecipients.size() to decide when to fire the final
     * callback.
     */
    protected int mSendCount = 0;

    /** Tells apart the sent intents of every recipient of every send. */
    private static final AtomicInteger sSentToken = new AtomicInteger();

    /**
     * Value stored in SodaMessage.mState for a send whose result code was RESULT_OK.
     */
    public static String SDL_STATUS_SUCCESS = "SUCCESS";

    /**
     * Value stored in SodaMessage.mState for any other result code.
     */
    public static String SDL_STATUS_FAIL = "FAIL";

    public SmsSendThread(Context context, SodaAddress[] addresses,
                         String msgBody,
                         SodaCallback callback) {
        mContext = context;
        mMessageBody = msgBody;
        mCallback = callback;
        mSendCount = 0; // Reset SendCount

        /***
         * 중복 번호 삭제
         */
        for (SodaAddress sodaAddress : addresses) {
            // For example, numbers "010", "011", "010" leave two map entries, so there are two
            // recipients and the final callback waits for two results.
            mAddressMap.put(sodaAddress.mNumber,sodaAddress);
        }
        for (String key : mAddressMap.keySet()) {
            mRecipients.add(mAddressMap.get(key));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        if (Soda.LOG_MODE) {
            SodaLogger.debug("SmsSendThread-run() started");
            SodaLogger.debug("  Message body: " + stripLineBreaks(mMessageBody) + "(" + SodaUtils.getMessageLength(stripLineBreaks(mMessageBody)) + ")");
            SodaLogger.debug("  Recipient: " + mRecipients.toString());
        }



        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The preference only marks the stored row; sendSms passes no delivery intents. It is
        // false when unset.
        boolean requireDeliveryReport = prefs.getBoolean("pref_key_sms_delivery_reports", false);

        int accepted = 0;
        SodaDaoStandard localDAO = new SodaDaoStandard(mContext);
        // For each recipient the provider insert happens before the send.
        for (SodaAddress rArr : mRecipients) {
            // insert sent message to all SMS_SENT uri as default database
            if(SodaUtils.isSmsStorageAvailable(mContext)) {
                // A SQLite failure is logged and handled, but the send to that recipient still
                // goes ahead.
                try {
                    localDAO.addMessageToUri(Soda.getDaoInstance().getSmsSentUri(), rArr.mNumber, mMessageBody, null,
                            System.currentTimeMillis(), true, requireDeliveryReport, -1L);
                } catch (SQLiteException e) {
                    SodaLogger.logException(e);
                    if (Soda.LOG_MODE) {
                        e.printStackTrace();
                    }
                    MmsHelper.handleSqliteError(e);
                }
            }

            // Sends accepted by SmsManager; mSendCount counts the results that came back.
            if (sendSms(rArr.mNumber, mMessageBody)) {
                accepted++;
            }
        }

        // This only logs. Callbacks for failed sends were already made inside sendSms; for
        // example, three recipients with one exception logs "2 / 3".
        if (mRecipients.size() > accepted) {
            if (Soda.LOG_MODE) {
                SodaLogger.error("  sendSMS fail : " + accepted + " / " + mRecipients.size() + " - " + mRecipients.toString());
            }
        }
    }

    /**
     * Replaces each CR and LF with a space, so "a\r\nb" becomes "a  b". It is used only for log
     * text.
     */
    private static String stripLineBreaks(String message) {
        return message.replaceAll("[\r\n]", " ");
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private boolean sendSms(String recipient, String message) {
        // Stays true unless the try block throws.
        boolean result = true;

        if (Soda.LOG_MODE) {
            SodaLogger.debug("sendSMS() called");
        }

        // create intent
        final int token = sSentToken.incrementAndGet();
        Intent sendIntent = new Intent("ib.soda.intent.action.SMS_SENT").putExtra("token", token);
        // One receiver per recipient, hearing only its own token; it unregisters itself after its
        // first result.
        final SmsSentReceiver receiver = new SmsSentReceiver(recipient, message, token);
        // The receiver is registered before the send so that a fast result is not missed.
        mContext.registerReceiver(receiver, new IntentFilter("ib.soda.intent.action.SMS_SENT"));

        try {
            final SmsManager sms = SmsManager.getDefault();

            // SMS 메시지 분할 처리
            final ArrayList<String> messages = sms.divideMessage(message);

            if (Soda.LOG_MODE) {
                int index = 1;
                for (String mStr : messages) {
                    SodaLogger.debug("  (" + index + "/" + messages.size() + "): " + mStr.replaceAll("[\r\n]", " ") + ", len: " + SodaUtils.getMessageLength(mStr));
                    index++;
                }
            }

            // One PendingIntent goes with each part. The receiver acts only on the first result
            // carrying its token, so for a multi-part message that one part's result stands for
            // the recipient.
            final ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            final int intentsSize = messages.size();
            for (int i = 0; i < intentsSize; i++) {
                // The token as request code keeps one recipient's PendingIntent from replacing
                // another's; all parts of one message share it.
                sentIntents.add(PendingIntent.getBroadcast(mContext, token, sendIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
            }

            // A null service center means the default is used. Null delivery intents mean no
            // delivery reports are requested.
            sms.sendMultipartTextMessage(recipient, null, messages, sentIntents, null);
        } catch (Exception e) {
            SodaLogger.logException(e);
            if (Soda.LOG_MODE) {
                e.printStackTrace();
            }

            // When exception occurs, call callback to inform exception
            if (Soda.LOG_MODE) {
                SodaLogger.debug("onSendResult() called");
            }
            // On a send exception the callback fires right away with the messages collected so
            // far, and the list is emptied so they are not reported twice. The recipient counts
            // as done, since no result will come for it.
            mContext.unregisterReceiver(receiver);
            mSendCount++;
            // The SodaException wraps the thrown exception, and the array holds only messages from
            // earlier recipients that have not been reported yet.
            mCallback.onComplete(new SodaException(e), mSentMessages.toArray(new SodaMessage[mSentMessages.size()]));

            // Delete All
            mSentMessages.clear();

            result = false;
        }

        return result;
    }


    /**
     * It is an inner class so that it can update the outer thread's mSentMessages, mSendCount,
     * mRecipients and mCallback.
     */
    final class SmsSentReceiver extends BroadcastReceiver {
        private String recipient = null;
        private String message = null;
        private int token;

        public SmsSentReceiver(String recipient, String message, int token) {
            this.recipient = recipient;
            this.message = message;
            this.token = token;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every receiver listens for the same action, so each one sees every recipient's
            // results and must drop those with another token.
            if (intent.getIntExtra("token", 0) != token) {
                return;
            }

            if (Soda.LOG_MODE) {
                SodaLogger.debug("SmsSentReceiver - mSendCount: " + (mSendCount + 1)
                        + ", ResultCode: " + getResultCode() + ", intent: "
                        + (intent == null ? "" : intent.toString()));
            }
            // Stays null only for RESULT_OK.
            SodaException exception = null;

            // handle sent status result
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 1 :
                    exception = new SodaException(4016,
                            "RESULT_ERROR_GENERIC_FAILURE");
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE: // 4
                    exception = new SodaException(4017,
                            "RESULT_ERROR_NO_SERVICE");
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU: // 3
                    exception = new SodaException(4018,
                            "RESULT_ERROR_NULL_PDU");
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF: // 2
                    exception = new SodaException(4019,
                            "RESULT_ERROR_RADIO_OFF");
                    break;
                default:
                    exception = new SodaException(4001, "Unknown Error: "
                            + getResultCode());
                    break;
            }

            /** 전송 결과 상태 **/
            final int smsStateCode = getResultCode();

            final SodaMessage sentMessage = new SodaMessage();
            sentMessage.setMsgType("sms");

            // The message is marked as a send request using the MMS PDU header constant.
            sentMessage.setType(PduHeaders.MESSAGE_TYPE_SEND_REQ);
            sentMessage.setCreatedAt(System.currentTimeMillis());

            // Success or failure is decided from the raw result code, the same way as the
            // exception above.
            sentMessage.mState = Activity.RESULT_OK == smsStateCode ? SDL_STATUS_SUCCESS : SDL_STATUS_FAIL;

            // build objects
            final SodaMessage.TransferType sendFailType =
                    sentMessage.isMms() ? SodaMessage.TransferType.SEND_MMS_FAIL : SodaMessage.TransferType.SEND_SMS_FAIL;
            sentMessage
                    .setTransferType(Activity.RESULT_OK == smsStateCode ? SodaMessage.TransferType.SEND_SUCCESS
                            : sendFailType);

            // The sender is the device's own number, as reported by SodaUtils.
            SodaAddress sender = new SodaAddress();
            sender.mNumber = SodaUtils.getPhoneNumber(mContext);
            // Display names are looked up in the phone book only when display-name mode is on.
            if (Soda.isDisplayNameMode()) {
                // get displayname from PhoneBook Database
                sender.mDisplayName = DisplayNameUtils.getDisplayName(mContext, sender.mNumber);
            }
            sentMessage.setSender(sender);

            // The array holds a single recipient because each receiver covers one recipient.
            SodaAddress[] recipients = new SodaAddress[1];
            recipients[0] = new SodaAddress();
            recipients[0].mNumber = recipient;
            if (Soda.isDisplayNameMode()) {
                // get displayname from PhoneBook Database
                recipients[0].mDisplayName = DisplayNameUtils.getDisplayName(mContext, recipients[0].mNumber);
            }
            sentMessage.setRecipients(recipients);
            sentMessage.setMessageBody(message);

            if (sentMessage != null) {
                mSentMessages.add(sentMessage);

                if (Soda.LOG_MODE) {
                    SodaLogger.debug("    - Sent Message: " + sentMessage.toString());
                }
            }

            // send callback
            if (mRecipients.size() <= ++mSendCount) {
                if (Soda.LOG_MODE) {
                    SodaLogger.debug("onSendResult() called");
                }
                mCallback
                        .onComplete(exception, mSentMessages.toArray(new SodaMessage[mSentMessages.size()]));

                // Delete All
                mSentMessages.clear();

                mRecipients.clear();
            }

            // Unregistering happens only after a matching token; early returns keep the receiver
            // registered for its own result.
            mContext.unregisterReceiver(this);
        }
    }
}
