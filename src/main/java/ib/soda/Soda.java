package ib.soda;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.mms.util.SodaLogger;
import ib.soda.base.SodaMessageObserverService;
import ib.soda.dao.SodaDaoBase;
import ib.soda.dao.SodaDaoFactory;
import ib.soda.model.SodaAddress;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sylelin.lab.soda.apn.MmsSendThread;
import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.util.PreferenceKeys;
import net.sylelin.lab.soda.util.SodaUtils;
import net.sylelin.lab.soda.sms.SmsSendThread;
import net.sylelin.lab.soda.throttle.Throttle;

/**
 * Main
 */
@SuppressWarnings("deprecation")
public final class Soda {

    /**
     * Reported by getVersionName() and getVersionCode(), and logged during initialize().
     */
    static public final int VERSION_CODE = 112;
    static public final String VERSION_NAME = "2.2.1";
    public static boolean LOG_MODE = false;

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600,000.
     */
    protected static long CHECK_PERIOD = 10l * 60l * 1000l;

    /**
     * Set to true only at the very end of initialize(), so a call that throws partway leaves this
     * false and a later call runs again.
     */
    protected static boolean mIsInitialized = false;
    protected static SodaDaoBase mSodaDaoInstance = null;

    /**
     * Initialize of Soda operation.
     * This should be first called to initialize it.
     *
     * @param context the {@link android.app.Application} context used for message receiving and sending.
     * @throws SodaException if no context is available
     */
    public static synchronized void initialize(Context context) throws SodaException {
        initialize(context, PrefsStore.getUseContentObserver(context));
    }

    /**
     * Initialize of Soda operation.
     * This should be first called to initialize it.
     *
     * @param context             the {@link android.app.Application} context used for message receiving and sending.
     * @param bUseContentObserver whether to use the content observer
     * @throws SodaException if no context is available
     */
    public static synchronized void initialize(Context context, boolean bUseContentObserver) throws SodaException {
        // Later calls return here without storing bUseContentObserver, so only the first
        // successful call applies that setting.
        if (mIsInitialized) {
            if (LOG_MODE) SodaLogger.debug("Already initialized !!!");
            return;
        }

        // A missing context or application context fails with code 4005 before anything is stored.
        if (context == null || context.getApplicationContext() == null) {
            throw new SodaException(4005);
        }

        // Init PrefStore
        PrefsStore.init(context.getApplicationContext());

        // Make sure we have a context.
        if (Soda.getContext() == null) {
            // getContext() reads the app context back from PrefsStore, so this catches a null
            // there even after init().
            throw new SodaException(4005);
        }

        SodaLogger.debug("Soda library version: " + Soda.getVersionName());

        SodaUtils.registerReceivers(context);

        // Throttle state is loaded here and again in onResume(), and saved in onDestroy().
        Throttle.loadTimestamp();

        // Initial Uris
        if (mSodaDaoInstance == null) {
            // The DAO is created once, and the baseline ids below are recorded only at that time.
            mSodaDaoInstance = SodaDaoFactory.getDaoInstance(context);

            // For SMS sent, MMS sent and MMS inbox, the newest message id is stored as that Uri's
            // baseline under putTimestampForUri. SodaCoreReceiver later reads the MMS inbox value
            // back as the last MMS id.
            Uri[] urilist = new Uri[]{Soda.getDaoInstance().getSmsSentUri(), Soda.getDaoInstance().getMmsSentUri(), Soda.getDaoInstance().getMmsInboxUri()};
            for (Uri uri : urilist) {
                long lastMsgIdObserver = Soda.getDaoInstance().getLastMessageId(uri);
                PrefsStore.putTimestampForUri(context, uri, lastMsgIdObserver);
                if (LOG_MODE)
                    SodaLogger.verbose("  " + uri + " - Last msg id:" + Soda.getDaoInstance().getLastMessageId(uri));
            }
        }

        // Register MessageObserver
        registerMessageObserver(context);

        // set user ContentObserver setting
        PrefsStore.setUseContentObserver(context, bUseContentObserver);

        // Set only after every step above has completed without throwing.
        mIsInitialized = true;
    }

    /**
     * The observer service starts only while WAP push is not marked supported. Once
     * SodaCoreReceiver gets WAP_PUSH_RECEIVED it sets that mark, and this method then skips the
     * service.
     */
    public static void registerMessageObserver(Context context) {
        if (!PrefsStore.isMmsWapPushSupported(context)) {
            context.startService(new Intent(context, SodaMessageObserverService.class));
        } else {
            if (LOG_MODE) SodaLogger.debug("WAP_PUSH_RECEVIED event supported !");
        }
    }

    /**
     * Stops the service only under the same condition that registerMessageObserver() uses to start
     * it.
     */
    public static void unregisterMessageObserver(Context context) {
        if (!PrefsStore.isMmsWapPushSupported(context)) {
            context.stopService(new Intent(context, SodaMessageObserverService.class));
        } else {
            if (LOG_MODE) SodaLogger.debug("WAP_PUSH_RECEVIED event supported !");
        }
    }

    /**
     * A method for sending SMS/MMS.
     * To use this send method, it needs to be called initialize(Context) method before calling this method.
     *
     * @param recipients  an array of the telephone number. -- required parameter
     * @param message     a message to send -- required parameter
     * @param attachments an array of MMS attachments.
     * @throws SodaException
     * @see Soda#initialize(Context)
     */
    public static void send(String[] recipients, String message, SodaAttachment[] attachments, SodaCallback callback) throws SodaException {
        // Sends without an MMS subject.
        send(recipients, null, message, attachments, callback);
    }

    /**
     * A method for sending SMS/MMS.
     * To use this send method, it needs to be called initialize(Context) method before calling this method.
     *
     * @param recipients  an array of the telephone number. -- required parameter
     * @param subject     a mms subject -- optional parameter
     * @param message     a message to send -- required parameter
     * @param attachments an array of MMS attachments.
     * @throws SodaException
     * @see Soda#initialize(Context)
     */
    public static void send(String[] recipients, String subject, String message, SodaAttachment[] attachments, SodaCallback callback) throws SodaException {
        if (LOG_MODE) {
            // Line breaks are replaced with spaces so the message logs on one line.
            SodaLogger.info("send() message: " + ((TextUtils.isEmpty(message)) ? "" : message.replaceAll("[\r\n]", " ")));
        }

        // getContext() stays null until initialize() has run, and send then fails with 4006.
        if (getContext() == null) {
            throw new SodaException(4006, "Soda.initialize() function did not called.");
        }

        // Invalid Recipient check
        SodaAddress[] sodaAddrList = SodaAddress.parse(getContext(), recipients);
        // A null parse result rejects the whole send. Unsupported numbers are only logged, and
        // only in log mode; sending continues.
        if (sodaAddrList == null) {
            throw new SodaException(4014, "RESULT_INVALID_RECIPIENT_ERROR");
        } else if (!SodaUtils.areNumbersSupported(sodaAddrList) && LOG_MODE) {
            SodaLogger.error("RESULT_NOT_SUPPORTED_NUMBER_ERROR error detected!!!");
        }

        // Empty Content Exception
        if (((message == null || SodaUtils.getMessageLength(message) <= 0) && attachments == null)) {
            // Content counts as empty only when the text is null or has length 0 or less and
            // attachments is null.
            throw new SodaException(4002, "RESULT_EMPTY_CONTENT_ERROR");
        }

        // Too Large Content Exception
        if (!SodaUtils.isAttachmentSizeAllowed(getContext(), attachments)) {
            // The size check runs before the SMS/MMS choice, so it applies to both paths.
            throw new SodaException(4004, "RESULT_TOO_LARGE_CONTENT_ERROR");
        }

        // Check SMS/MMS
        if (isAttachmentValid(attachments) || !isSmsPossible(message)) {
            // WiFi Exception
            if (SodaUtils.isWifiConnected(getContext())) {
                // This path is taken for any attachment or for text longer than the max SMS
                // length. It fails with 4009 while Wi-Fi is connected and with 4010 when mobile
                // data is down.
                throw new SodaException(4009, "RESULT_CONNECTED_WIFI");
            }

            // Mobile DATA Network Exception
            if (!SodaUtils.isMobileDataConnected(getContext())) {
                throw new SodaException(4010, "RESULT_DISCONNECTED_DATA_NETWORK");
            }

            if (LOG_MODE) SodaLogger.info("send() -> MmsSendThread()");

            new MmsSendThread(getContext(), sodaAddrList, subject, message, attachments, callback).start();
        } else {
            // The recipient limit applies only to SMS. A value of 0 or less means no limit; e.g. a
            // limit of 5 rejects 6 recipients with 4007.
            int maxRecipients = PrefsStore.getMaxRecipients();
            if (maxRecipients > 0) {
                if (sodaAddrList.length > maxRecipients) {
                    throw new SodaException(4007, "RESULT_SMS_OVER_RECIPIENTS_LIMIT_ERROR");
                }
            }

            // send() returns once the thread starts; the outcome arrives through callback, not as
            // an exception.
            new SmsSendThread(getContext(), sodaAddrList, message, callback).start();
        }
    }

    /**
     * Extract SODA messages from {@link android.content.Intent}
     *
     * @param intent {@link android.content.Intent}
     * @return a list of {@link ib.soda.model.SodaMessage}
     */
    public static ArrayList<SodaMessage> extractMessages(Intent intent) {
        // Returns null when the intent or action is missing. Otherwise a list is returned, empty
        // when neither message extra is present; EXTRA_MESSAGES wins over the JSON extra.
        ArrayList<SodaMessage> messages = null;

        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return messages;
        }

        messages = new ArrayList<SodaMessage>();

        if (intent.hasExtra(SodaIntent.EXTRA_MESSAGES)) {
            messages = intent.getParcelableArrayListExtra(SodaIntent.EXTRA_MESSAGES);
        } else if (intent.hasExtra(SodaIntent.EXTRA_MESSAGE_JSON)) {
            String messages_json = intent.getStringExtra(SodaIntent.EXTRA_MESSAGE_JSON);

            Gson gson = new Gson();
            SodaMessage[] messages_array = gson.fromJson(messages_json, SodaMessage[].class);
            messages = new ArrayList<SodaMessage>(Arrays.asList(messages_array));
        }

        // 없는 경우 추가
        if (intent.hasExtra(SodaIntent.EXTRA_MESSAGE_TYPE) && messages != null && messages.size() > 0) {
            // Only messages with an empty type get the intent's type; existing types are kept.
            for (SodaMessage msg : messages) {
                if (TextUtils.isEmpty(msg.getMsgType())) {
                    msg.setMsgType(extractType(intent));
                }
            }
        }

        return messages;
    }

    /**
     * Extract message type from {@link android.content.Intent}
     *
     * @param intent {@link android.content.Intent}, Refer to {@link ib.soda.SodaIntent}.EXTRA_MESSAGE_TYPE
     * @return EXTRA_MESSAGE_TYPE or null.
     */
    public static String extractType(Intent intent) {
        String type = null;

        if (intent != null && intent.hasExtra(SodaIntent.EXTRA_MESSAGE_TYPE)) {
            type = intent.getStringExtra(SodaIntent.EXTRA_MESSAGE_TYPE);
        }

        return type;
    }

    /**
     * get SMS sent list
     */
    public static List<SodaMessage> getSmsSentList() {
        return PreferenceKeys.getSmsMessages(getContext(), "sent");
    }

    // get monthly sent list
    public static List<SodaMessage> getMonthlySmsSentList(int year, int month) {
        // month is 1-based here and passed on minus one; e.g. March = 3 becomes 2.
        return PreferenceKeys.getMonthlySmsMessages(getContext(), "sent", year, month - 1);
    }

    // get MMS sent list
    public static List<SodaMessage> getMmsSentList() {
        return PreferenceKeys.getMmsSentMessages(getContext());
    }

    /**
     * Restores the throttle state.
     */
    public static void onResume() {
        Throttle.loadTimestamp();
    }

    public static void onPause() {

    }

    /**
     * Saves the throttle state.
     */
    public static void onDestroy() {
        Throttle.saveTimestamp();
    }

    public static boolean isDisplayNameMode() {
        return PrefsStore.getDisplayNameViewMode();
    }

    public static void setDisplayNameViewMode(boolean displayNameMode) throws SodaException {
        PrefsStore.setDisplayNameViewMode(displayNameMode);
    }

    protected static boolean isAttachmentValid(SodaAttachment[] attachments) {
        return (attachments != null && attachments.length > 0);
    }

    protected static boolean isSmsPossible(String message) {
        // Empty text always counts as SMS. Text whose getMessageLength equals the maximum still
        // fits.
        if (TextUtils.isEmpty(message) || (SodaUtils.getMessageLength(message) <= PrefsStore.getMaxSmsLength())) {
            return true;
        } else {
            return false;
        }
    }

    public static Context getContext() {
        return PrefsStore.getAppContext();
    }

    /**
     * throughput is a count of transactions per hour.
     */
    public static void setTranactionPerHour(int throughput) {
        PrefsStore.setThroughputTph(throughput);
    }

    public static int getDefaultDelaySeconds() {
        return Throttle.getIntervalSeconds();
    }

    public static void setMaxRecipient(int max) {
        PrefsStore.setMaxRecipients(max);
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static void setMaxSmsLength(int max) {
        PrefsStore.setMaxSmsLength(max);
    }

    public static void setObserverPollingDuration(Context context, long ms) {
        PrefsStore.setObserverPollingDuration(context, ms);
    }

    public static void setLogMode(boolean logMode) {
        LOG_MODE = logMode;
    }

    public static SodaDaoBase getDaoInstance() {
        return mSodaDaoInstance;
    }
}
