/*
 * Receives SMS, MMS push, transaction and send broadcasts and routes each one by its action. The
 * route depends on whether this app is the default SMS app: as default it handles the DELIVER
 * actions, otherwise the RECEIVED actions. SMS deliveries and send requests go to
 * SodaCoreReceiverService while a shared wake lock is held, and the service releases it through
 * finishStartingService. MMS pushes are parsed on a background task or on MmsReceiveThread. If the
 * library has no application context yet, Soda is initialized first.
 */
package ib.soda.base;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.SodaIntent;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.util.ArrayList;

import net.sylelin.lab.soda.apn.MmsReceiveThread;
import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.util.SodaUtils;
import net.sylelin.lab.soda.sms.SmsReceiveThread;

/**
 * This is the actual SodaMessage receiver and handles new MMS and SMS messages. It can receive multiple messages in a single intent.
 *
 */
@SuppressWarnings("deprecation")
public class SodaCoreReceiver extends BroadcastReceiver implements SodaIntent {

    /**
     * Copied from Soda.LOG_MODE once, when the class loads, so a later Soda.setLogMode call does
     * not change it.
     */
    private static final boolean LOCAL_LOGV = Soda.LOG_MODE;

    private static SodaCoreReceiver sInstance = null;

    /**
     * Lazily creates one shared instance; receivers declared in the manifest are created by the
     * system and do not come from here.
     */
    public static SodaCoreReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SodaCoreReceiver();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            SodaLogger.error("Intent is null or actiion is empty !!!");
            return;
        }

        if (Soda.LOG_MODE) SodaLogger.debug("SodaCoreReceiver(" + intent.getAction() + "):" + intent.toString());

        // check initialization
        if (PrefsStore.getAppContext() == null) {
            // Any failure is only logged and routing continues, so the branches below can run
            // without the library being initialized.
            try {
                Soda.initialize(context, PrefsStore.getUseContentObserver(context));
            } catch (SodaException e) {
                if (Soda.LOG_MODE) e.printStackTrace();
                SodaLogger.logThrowable(e);
            }
        }

        // check sms
        if (TELEPHONY_SMS_RECEIVED.equals(intent.getAction())) {
            // The default SMS app gets SMS_DELIVER for the same message, so handling SMS_RECEIVED
            // too would process it twice.
            if (SodaUtils.isDefaultSmsApp(context)) {
                if (Soda.LOG_MODE) SodaLogger.debug("TELEPHONY_SMS_RECEIVED event ignored!!! - " + SodaUtils.getDefaultSmsPackage(context));
            } else {
                SmsReceiveThread receiver = new SmsReceiveThread(context, intent);
                receiver.start();
            }

            return;
        } else if (TELEPHONY_SMS_DELIVER.equals(intent.getAction())) {
            if (SodaUtils.isDefaultSmsApp(context)) {
                onReceiveWithPrivilege(context, intent, true);
            } else {
                if (Soda.LOG_MODE) SodaLogger.debug("TELEPHONY_SMS_DELIVER event ignored!!! - " + SodaUtils.getDefaultSmsPackage(context));
            }

            return;
        } else if (WAP_PUSH_DELIVER.equals(intent.getAction())) {
            if (SodaUtils.isDefaultSmsApp(context)) {
                String type = intent.getType();
                // Only MMS notifications are handled; a WAP push with any other MIME type is
                // dropped.
                if (!"application/vnd.wap.mms-message".equals(type)) {
                    // Unknown Wap Push event
                    return;
                }

                if (LOCAL_LOGV) SodaLogger.verbose("Received PUSH Intent: " + intent);

                // Hold a wake lock for 5 seconds, enough to give any
                // services we start time to take their own wake locks.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The wake lock has a 5000 ms timeout and releases itself, so no explicit release
                // is needed.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MMS PushReceiver");
                wl.acquire(5000);
                new ReceivePushTask(context).execute(intent);
            } else {
                if (Soda.LOG_MODE) SodaLogger.debug("WAP_PUSH_DELIVER event ignored!!! - " + SodaUtils.getDefaultSmsPackage(context));

                // When not default, the push is re-sent as WAP_PUSH_RECEIVED and limited to this
                // package, so it reaches the WAP_PUSH_RECEIVED branch.
                intent.setAction(WAP_PUSH_RECEIVED);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                return;
            }
        } else if (WAP_PUSH_RECEIVED.equals(intent.getAction())) {
            if (!SodaUtils.isDefaultSmsApp(context)) {
                // get mms message id for a specific push message
                long pushReceiveTime = System.currentTimeMillis();

                // This is the inbox id that Soda.initialize stored for the MMS inbox URI; it marks
                // where the search for new messages starts.
                long lastMmsMsgId = PrefsStore.getTimestampForUri(context, Soda.getDaoInstance().getMmsInboxUri());

                // Setting this flag makes Soda.registerMessageObserver skip starting the observer
                // service.
                PrefsStore.markMmsWapPushSupported(context, true);

                // 해당 _id에 대한 query를 수행
                String selectionLastId = BaseColumns._ID + " = " + lastMmsMsgId;
                Cursor cursor = context.getContentResolver().query(Soda.getDaoInstance().getMmsInboxUri(), null, selectionLastId, null, null);
                if (cursor == null) {
                    SodaLogger.error("MMS Inbox cursor is null...");
                    return;
                }

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // The provider's date column is in seconds, so a date of 1000 gives
                        // 1,000,000 ms. If no row has that id, the time stays at now.
                        pushReceiveTime = cursor.getLong(cursor.getColumnIndex("date")) * 1000L;
                    }
                }
                cursor.close();

                if (Soda.LOG_MODE) SodaLogger.info("  LastMessageId: " + lastMmsMsgId);
                if (Soda.LOG_MODE) SodaLogger.info("  pushReceiveTime: " + pushReceiveTime + " (" + SodaUtils.formatDate(pushReceiveTime) + ")");

                // 동시에 수행되는 경우 방지 (retryCount)
                if (MmsReceiveThread.getRetryCount() >= 0 && MmsReceiveThread.getRetryCount() < MmsReceiveThread.getRetryDelayCount()) {
                    SodaLogger.error("Another thread is already running... : " + MmsReceiveThread.getRetryCount());
                } else {
                    MmsReceiveThread receiver = new MmsReceiveThread(context, lastMmsMsgId, pushReceiveTime, 0);
                    receiver.start();
                }

                return;
            } else {
                if (Soda.LOG_MODE) SodaLogger.debug("WAP_PUSH_RECEIVED event ignored!!! - " + SodaUtils.getDefaultSmsPackage(context));
            }
        } else if (ACTION_MMS_PENDING.equals(intent.getAction())) {
            // A pending-MMS retry resumes with the stored id, push time and retry count; each
            // defaults to 0 when absent.
            long pushReceiveTime = intent.getLongExtra(EXTRA_PUSH_RECEIVE_TIME, 0);
            long lastMmsMsgId = intent.getLongExtra(EXTRA_LAST_MSG_ID, 0);
            int retryCount = intent.getIntExtra(EXTRA_RETRY_COUNT, 0);

            MmsReceiveThread receiver = new MmsReceiveThread(context, lastMmsMsgId, pushReceiveTime, retryCount);
            receiver.start();
            return;
        } else if (TRANSACTION_COMPLETED_ACTION.equals(intent.getAction())) {
            // The flag is recorded before the default-app check, so it is set whichever role the
            // app has.
            PrefsStore.markMmsTransactionCompletedSupported(context, true);

            if (SodaUtils.isDefaultSmsApp(context)) {
                ArrayList<SodaMessage> messages = new ArrayList<SodaMessage>();

                // The message id is the URI's last path segment parsed as a long, for example
                // .../42 gives 42. Without a URI, the newest inbox message is used.
                if (intent.hasExtra("uri")) {
                    Uri uri = intent.getParcelableExtra("uri");
                    if (Soda.LOG_MODE) SodaLogger.debug("TRANSACTION_COMPLETED_ACTION Uri: " + uri.toString());

                    SodaMessage msg = Soda.getDaoInstance().getMessage(Soda.getDaoInstance().getMmsInboxUri(), Long.valueOf(uri.getLastPathSegment()));
                    if (msg != null) messages.add(msg);
                } else {
                    Uri uri = Soda.getDaoInstance().getMmsInboxUri();
                    long lastMessageId = Soda.getDaoInstance().getLastMessageId(uri);

                    SodaMessage msg = Soda.getDaoInstance().getMessage(uri, lastMessageId);
                    if (msg != null) messages.add(msg);
                }

                // Nothing is broadcast when no message was found. The broadcast is limited to this
                // package and marked as MMS.
                if (messages.size() > 0) {
                    Intent msgIntent = new Intent(SodaIntent.ACTION_MESSAGE_RECEIVED);
                    msgIntent.putExtra(SodaIntent.EXTRA_MESSAGE_TYPE, SodaIntent.MESSAGE_TYPE_MMS);
                    msgIntent.putExtra(SodaIntent.EXTRA_MESSAGES, messages);
                    msgIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(msgIntent);
                }
            } else if (intent.hasExtra("uri") && Soda.LOG_MODE) {
                SodaLogger.debug("TRANSACTION_COMPLETED_ACTION: " + intent.toString());
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Boot needs no work beyond the initialization done above.
            return;
        } else if (ACTION_SEND_MESSAGE.equals(intent.getAction())) {
            // Send requests are forwarded unprivileged, so they are passed to the service as they
            // are.
            onReceiveWithPrivilege(context, intent, false);
            return;
        } else {
            if (Soda.LOG_MODE) SodaLogger.error("SodaCoreReceiver() unhandled intent: " + intent.toString());
        }
    }

    /**
     * Redirects the intent to SodaCoreReceiverService and starts it under the shared wake lock.
     * Only a non-privileged SMS_RECEIVED intent is dropped here.
     */
    protected void onReceiveWithPrivilege(Context context, Intent intent, boolean privileged) {
        if (Soda.LOG_MODE) SodaLogger.info("onReceiveWithPrivilege() privileged: " + privileged);

        if (Soda.LOG_MODE) SodaLogger.info("onReceiveWithPrivilege() action: " + intent.getAction());

        if (!privileged && intent.getAction().equals(TELEPHONY_SMS_RECEIVED)) {
            // 안드로이드 4.4에서 문자메시지 앱이 아닌 경우, SMS_RECEIVED intent 수신시
            // SODA는 무시하며 단지 기본 문자메시지 앱의 처리만 도와줌.
            return;
        }

        // Now we can start the transaction.
        intent.setClass(context, SodaCoreReceiverService.class);

        // The current broadcast result code travels to the service in the "result" extra.
        int result = getResultCode();
        intent.putExtra("result", result);

        // Start the SODA transaction service.
        beginStartingService(context, intent);
    }

    /**
     * This object guards mStartingService. Because the wake lock is not reference counted, a
     * single release drops it however many acquires came before.
     */
    static final Object mStartingServiceSync = new Object();
    static PowerManager.WakeLock mStartingService;

    public static void beginStartingService(Context context, Intent intent) {
        synchronized (mStartingServiceSync) {
            if (mStartingService == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartingAlertService");
                mStartingService.setReferenceCounted(false);
            }

            // The lock is acquired with no timeout and is held until finishStartingService
            // releases it.
            mStartingService.acquire();
            context.startService(intent);
        }
    }

    /**
     * Called back by the service when it's done processing the Intent.
     */
    public static void finishStartingService(Service service, int startId) {

        synchronized (mStartingServiceSync) {
            if (mStartingService != null) {
                // stopSelfResult returns true only for the service's latest start id. While newer
                // starts are pending, the wake lock stays held.
                if (service.stopSelfResult(startId)) {
                    mStartingService.release();
                }
            }
        }
    }

    /**
     * An inner class, so it keeps a reference to the enclosing receiver; it runs push parsing off
     * the main thread.
     */
    class ReceivePushTask extends AsyncTask<Intent, Void, Void> {
        private Context mContext;

        public ReceivePushTask(Context context) {
            mContext = context;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected Void doInBackground(Intent... intents) {

            // Only the first intent passed to execute is processed.
            Intent intent = intents[0];
            SodaUtils.handlePushIntent(mContext, intent);

            if (LOCAL_LOGV) {
                SodaLogger.verbose("PUSH Intent processed.");
            }

            return null;
        }
    }
}
