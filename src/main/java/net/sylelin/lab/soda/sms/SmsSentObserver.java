/*
 * Watches the sent-SMS content URI and, on each change, broadcasts the rows added since the last
 * seen _id as MESSAGE_SENT to this app's package. The last _id is stored per URI in PrefsStore.
 * onChange reads it, queries rows with a larger _id newest first, builds a SodaMessage for each,
 * then writes back the largest _id seen. The whole read, query and write runs under a lock on
 * PrefsStore.class.
 */
package net.sylelin.lab.soda.sms;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaMessage;

import java.io.IOException;
import java.util.ArrayList;

import net.sylelin.lab.soda.core.PrefsStore;

//
// SMS SENT OBSERVER
//
public final class SmsSentObserver extends ContentObserver {
    /**
     * The field is static, so every instance uses the context of the most recently constructed
     * observer.
     */
    private static Context mContext = null;

    public SmsSentObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Defers to ContentObserver, whose default is false, so the observer is not told about its
        // own changes.
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // The marker is read, compared and moved in one step shared by every observer and
        // poll, so a row is reported once even when they run together.
        synchronized (PrefsStore.class) {
            if (Soda.LOG_MODE) {
                SodaLogger.debug("onChange(selfChange: " + selfChange + ")");
            }

            final Uri smsSentUri = Soda.getDaoInstance().getSmsSentUri();
            long lastTimestamp = PrefsStore.getTimestampForUri(mContext, smsSentUri);
            // A negative stored value is treated as 0, so every row with a positive _id counts as
            // new.
            if (lastTimestamp < 0L) {
                lastTimestamp = 0L;
            }

            // Query messages newer than the last seen id
            final String arg[] = new String[] { String.valueOf(lastTimestamp)};
            // Rows are sorted by _id descending, so the first row already holds the largest id.
            final Cursor resultCursor = mContext.getContentResolver().query(smsSentUri, null, "_id > ?", arg, "_id DESC");
            if (resultCursor == null) {
                if (Soda.LOG_MODE) {
                    SodaLogger.error(smsSentUri + " query is null!!");
                }
            } else {
                if (Soda.LOG_MODE) {
                    SodaLogger.debug("cursor.getCount: " + resultCursor.getCount());
                }

                // Start create SodaMessage
                if (resultCursor.getCount() <= 0 || resultCursor.moveToFirst() == false) {
                    resultCursor.close();
                } else {
                    long curId = 0;
                    final ArrayList<SodaMessage> newMessages = new ArrayList<SodaMessage>();
                    long latestTimestamp = lastTimestamp;
                    do {
                        curId = resultCursor.getLong(resultCursor.getColumnIndex("_id"));
                        if (latestTimestamp < curId) {
                            latestTimestamp = curId;
                        }
                        // This repeats the query's filter on each row.
                        if (lastTimestamp < curId) {
                            try {
                                // A row that fails with IOException is logged and skipped. The
                                // marker still moves past it, so it is not read again. For
                                // example, with the marker at 40 and rows 43, 42 and 41, all three
                                // are built and the marker becomes 43.
                                newMessages.add(new SodaMessage(mContext, smsSentUri, resultCursor));
                            } catch (IOException e) {
                                SodaLogger.logException(e);
                                if (Soda.LOG_MODE) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } while (resultCursor.moveToNext());
                    resultCursor.close();
                    // The marker is written even if every row failed to build.
                    PrefsStore.putTimestampForUri(mContext, smsSentUri, latestTimestamp);

                    if (Soda.LOG_MODE) {
                        SodaLogger.debug("new message count: " + newMessages.size());
                    }

                    // Send Notification
                    if (newMessages.size() > 0) {
                        // The broadcast is sent only when at least one message was built, and the
                        // messages are listed newest first.
                        final Intent sodaIntent = new Intent("ib.soda.intent.action.MESSAGE_SENT");
                        sodaIntent.putExtra("RECEIVE_MESSAGE_TYPE", "sms");
                        sodaIntent.putExtra("EXTRA_MESSAGES", newMessages);
                        sodaIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(sodaIntent);
                    }
                }
            }
        }

    }
}
