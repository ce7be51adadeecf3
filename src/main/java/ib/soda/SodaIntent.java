/*
 * Defines the action strings, intent extra keys and message-type values shared by the library's
 * receivers and its public API. Soda.extractMessages reads EXTRA_MESSAGES first and falls back to
 * EXTRA_MESSAGE_JSON, parsed as a Gson array of SodaMessage. SodaCoreReceiver routes incoming
 * broadcasts by comparing their action with these strings.
 */
package ib.soda;

/**
 * Constants and Intent names
 */
@SuppressWarnings("deprecation")
public interface SodaIntent {

    /**
     * Broadcast action sent when SODA receives a message.
     * <p/>
     * Extras: {@link #EXTRA_MESSAGE_TYPE}, {@link #EXTRA_MESSAGES}.
     */
    public static final String ACTION_MESSAGE_RECEIVED = "ib.soda.intent.action.MESSAGE_RECEIVED";

    /**
     * Broadcast action that is handed over to {@link ib.soda.base.SodaCoreReceiverService}.
     */
    public static final String ACTION_SEND_MESSAGE = "ib.soda.intent.action.SEND_MESSAGE";

    /**
     * Marks a send request that is handled separately from ACTION_SEND_MESSAGE; SodaCoreReceiver
     * has no branch for it.
     */
    public static final String ACTION_SEND_INACTIVE_MESSAGE = "ib.soda.intent.action.SEND_INACTIVE_MESSAGE";

    public static final String ACTION_MESSAGE_SENT = "ib.soda.intent.action.MESSAGE_SENT";

    /**
     * Action string kept under its older package-based name.
     */
    @Deprecated
    public static final String ACTION_MESSAGE_SENT_OBSERVER_OLD = "net.sylelin.lab.soda.receiver.action_message_sent_observer";

    public static final String ACTION_SMS_SENT = "ib.soda.intent.action.SMS_SENT";

    /**
     * Broadcast action to retry receiving a pending MMS.
     * <p/>
     * Extras: {@link #EXTRA_LAST_MSG_ID}, {@link #EXTRA_PUSH_RECEIVE_TIME}, {@link #EXTRA_RETRY_COUNT}.
     */
    public static final String ACTION_MMS_PENDING = "ib.soda.intent.action.MMS_PENDING";

    public static final String ACTION_SENT_MESSAGE_OBSERVER = "ib.soda.intent.action.SENT_MESSAGE_OBSERVER";

    /**
     * Holds the same string value as ACTION_MESSAGE_SENT, so a filter on either constant matches
     * the same broadcasts.
     */
    public static final String MESSAGE_SENT_ACTION = "ib.soda.intent.action.MESSAGE_SENT";
    /**
     * Platform broadcast actions; SodaCoreReceiver picks a DELIVER or RECEIVED variant depending
     * on whether this app is the default SMS app.
     */
    public static final String TELEPHONY_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String TELEPHONY_SMS_DELIVER = "android.provider.Telephony.SMS_DELIVER";
    public static final String WAP_PUSH_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    public static final String WAP_PUSH_DELIVER = "android.provider.Telephony.WAP_PUSH_DELIVER";
    public static final String TRANSACTION_COMPLETED_ACTION = "android.intent.action.TRANSACTION_COMPLETED_ACTION";

    /**
     * Public Extra names
     */
    public static final String EXTRA_MESSAGES = "EXTRA_MESSAGES";
    public static final String EXTRA_MESSAGE_EXCEPTION_INFO = "EXTRA_MESSAGE_EXCEPTION_INFO";
    /**
     * The stored key is "RECEIVE_MESSAGE_TYPE", not the constant's name, so callers must use the
     * constant and not a literal.
     */
    public static final String EXTRA_MESSAGE_TYPE = "RECEIVE_MESSAGE_TYPE";
    @Deprecated
    public static final String EXTRA_MESSAGE_JSON = "EXTRA_MESSAGE_JSON";
    /**
     * Has the same value as the literal "uri" that SodaCoreReceiver reads from
     * TRANSACTION_COMPLETED_ACTION intents.
     */
    public static final String EXTRA_STATE_URI = "uri";

    /**
     * SodaCoreReceiver reads these three extras from ACTION_MMS_PENDING intents, using 0 when one
     * is missing.
     */
    public static final String EXTRA_PUSH_RECEIVE_TIME = "EXTRA_PUSH_RECEIVE_TIME";
    public static final String EXTRA_LAST_MSG_ID = "EXTRA_LAST_MSG_ID";
    public static final String EXTRA_RETRY_COUNT = "EXTRA_RETRY_COUNT";

    /**
     * Message types for {@link #EXTRA_MESSAGE_TYPE}
     */
    public static final String MESSAGE_TYPE_SMS = "sms";
    /**
     * Set on ACTION_MESSAGE_RECEIVED broadcasts, for example when a completed MMS transaction is
     * reported.
     */
    public static final String MESSAGE_TYPE_MMS = "mms";

}
