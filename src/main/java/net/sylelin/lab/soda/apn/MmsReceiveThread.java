/*
 * Polls the MMS inbox for messages newer than the stored marker for the inbox URI and reports them
 * to this app's own package. When messages are found, the marker moves to the first listed
 * message's ID and a MESSAGE_RECEIVED broadcast carries the list. When none are found, an
 * RTC_WAKEUP alarm is set to fire an MMS_PENDING broadcast after the next delay from retryDelays.
 * The retry counter is static, so every instance reads and resets the same value, and each new
 * thread's constructor overwrites it. Once the counter reaches the table length, a
 * MESSAGE_RECEIVED broadcast carries error 4018 instead of messages.
 */
package net.sylelin.lab.soda.apn;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.util.ArrayList;
import java.util.Calendar;

import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.core.UriConstants;
import net.sylelin.lab.soda.util.SodaUtils;

public class MmsReceiveThread extends Thread implements UriConstants {
    private static String tag = MmsReceiveThread.class.getSimpleName();
    /**
     * Seconds to wait before each retry, indexed by the retry count; the twelve waits add up to
     * 1210 seconds, about twenty minutes.
     */
    private static int[] retryDelays = 
            new int[] {5, 5, 10, 10, 20, 20, 30, 30, 60, 120, 300, 600};
    private Context context;
    
    private long lastMsgId = -1;
    private long pushReceivedTime = -1;
    /**
     * Static and shared by all instances; -1 is the value left after a success or after giving up.
     */
    private static int mRetryCount = -1;
    
    /**
     * @param pushReceivedTime  WAP_PUSH_RECEIVE가 된 시간
     */
    public MmsReceiveThread(Context ctx, long lastMsgId, long pushReceivedTime, int retry_count) {
        if (ctx == null)
            throw new RuntimeException("Context could not be null!!!");
        SodaLogger.infoWithTag(tag, "MmsReceiveThread() lastMsgId: " + lastMsgId + ", pushReceivedTime: " + pushReceivedTime
                + "(" + SodaUtils.formatDate(pushReceivedTime) + "), retry_count: " + retry_count);

        this.lastMsgId = lastMsgId;
        this.pushReceivedTime = pushReceivedTime;
        
        this.context = ctx;
        setRetryCount(retry_count);
    }
    
    private static synchronized void setRetryCount(int retry) {
        mRetryCount = retry;
    }
    
    public static int getRetryCount() {
        return mRetryCount;
    }
    
    /**
     * Number of retry steps, which is also the counter value at which run gives up.
     */
    public static int getRetryDelayCount() {
        return retryDelays.length;
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.DONUT)
    public void run() {
        if (context == null) {
            throw new RuntimeException("Context could not be null!!!");
        }
        
        if (Soda.LOG_MODE) {
            SodaLogger.debug("MmsReceiveThread run() called");
        }
        
        Uri uri = Soda.getDaoInstance().getMmsInboxUri();
        // The marker is kept per URI and passed to the DAO to select the new messages.
        long lastTimestamp  = PrefsStore.getTimestampForUri(context, uri);
        ArrayList<SodaMessage> messageList = (ArrayList<SodaMessage>)Soda.getDaoInstance().
                getNewMessageList(uri, lastTimestamp);

        // Got new message, so notify to app!!
        if (messageList != null && messageList.size() > 0) {
            if (Soda.LOG_MODE) {
                SodaLogger.warn("newMessageCount: " + messageList.size());
                for(SodaMessage data: messageList) {
                    SodaLogger.verbose(data.toString());
                }
            }
            // Send broadcast with received message
            setRetryCount(-1);
            
            // The first listed message's ID becomes the new marker, so the next poll skips these
            // messages; the ID string must parse as a long or this throws NumberFormatException.
            long newTimestamp = Long.valueOf(messageList.get(0).getMessageID());
            PrefsStore.putTimestampForUri(context, uri, newTimestamp);
            if (Soda.LOG_MODE) {
                SodaLogger.info("ACTION_MESSAGE_RECEIVED:" + newTimestamp);
            }

            Intent intent = new Intent("ib.soda.intent.action.MESSAGE_RECEIVED");
            intent.putExtra("RECEIVE_MESSAGE_TYPE", "mms");
            intent.putExtra("EXTRA_MESSAGES", messageList);
            // Limits delivery to this app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            // get message retry
            if (mRetryCount < retryDelays.length) {
                if (Soda.LOG_MODE) {
                    SodaLogger.warn("MmsReceiveThread-run() mRetryCount: " + mRetryCount);
                }

                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());

                Intent intent = new Intent("ib.soda.intent.action.MMS_PENDING");
                intent.putExtra("EXTRA_LAST_MSG_ID", lastMsgId);
                intent.putExtra("EXTRA_PUSH_RECEIVE_TIME", pushReceivedTime);
                // The next run's count: the receiver passes it back in, so each alarm of the chain
                // waits the next delay, until the last one gives up.
                intent.putExtra("EXTRA_RETRY_COUNT", mRetryCount + 1);

                // FLAG_ONE_SHOT makes this PendingIntent usable for a single send.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarm = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

                // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires; the
                // delay in seconds is scaled to milliseconds with a long multiplier.
                alarm.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis()
                        + retryDelays[mRetryCount++] * 1000L, pendingIntent);
            } else {
                if (Soda.LOG_MODE) {
                    SodaLogger.warn("MmsReceiveThread-run() mRetryCount: " + mRetryCount);
                    SodaLogger.debug("  retry count over");
                }
                // retry count over
                setRetryCount(-1);
                
                if (messageList != null && messageList.size() > 0) {
                    long newTimestamp = Long.valueOf(messageList.get(0).getMessageID());
                    PrefsStore.putTimestampForUri(context, uri, newTimestamp);
                }
                
                Intent intent = new Intent("ib.soda.intent.action.MESSAGE_RECEIVED");
                intent.putExtra("RECEIVE_MESSAGE_TYPE", "mms");
                // Error 4018 tells the app that the retries ran out without finding a message.
                intent.putExtra("EXTRA_MESSAGE_EXCEPTION_INFO", (Parcelable) new SodaException(
                        4018, "RESULT_SENT_FAIL_RETRY_COUNT"));
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
    }
}
