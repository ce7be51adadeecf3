/*
 * Watches the sent-MMS content URI and reports rows with IDs above a stored marker as sent
 * successfully. Each change cancels the previous Timer and schedules a new task 3000 ms later, so
 * a burst of changes ends in one query, run on the timer's thread. The task queries rows newer
 * than the marker, newest first, builds a message for each, moves the marker to the highest ID
 * seen and broadcasts MESSAGE_SENT to this app's own package when the list is not empty.
 */
package net.sylelin.lab.soda.apn;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.core.UriConstants;

/**
 * 보낸 MMS의 변경을 감지하여 전송 완료를 보고하는데 사용됨
 */
public final class MmsSentObserver extends ContentObserver implements UriConstants {
	/**
	 * Static, so every instance shares the Context given to the most recently constructed
	 * observer.
	 */
	private static Context context = null;
	private static int delayMillis = 3000;
    private TimerTask	pendingTask = null;
    private Timer timer = null;
    
	public MmsSentObserver(Handler handler, Context ctx) {

		super(handler);
		context = ctx;
	}

	@Override
	public final boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
        SodaLogger.warn("onChange(" + selfChange + ")");
        
        pendingTask = new TimerTask() {
            public final void run() {
                // The marker is read, compared and moved in one step shared by every observer and
                // poll, so a row is reported once even when they run together.
                synchronized (PrefsStore.class) {
                    SodaLogger.debug("readMms()");
                
                    Uri mmsSentUri = Soda.getDaoInstance().getMmsSentUri();
                    long lastTimestamp  = PrefsStore.getTimestampForUri(context, mmsSentUri);
                    // A negative marker is raised to 0, so any row with a positive ID qualifies.
                    if (lastTimestamp < 0)
                    {
                        lastTimestamp = 0;
                    }
                
                    String selection = BaseColumns._ID + " > ?";
                    String[] selectionArgs = new String[] {
                            String.valueOf(lastTimestamp) };
                
                    // Rows come back sorted by _ID descending, and each SodaMessage is built from
                    // the cursor's current position.
                    Cursor cursor = context.getContentResolver()
                            .query(mmsSentUri, null, selection, 
                                    selectionArgs, BaseColumns._ID + " DESC");
                
                    if (cursor != null) {
                        SodaLogger.debug("cursor.getCount: " + cursor.getCount());
                    
                        // An empty result returns early and leaves the marker as it was.
                        if (cursor.getCount() <= 0) {
                            cursor.close();
                            return;
                        }

                        long max = lastTimestamp;
                        long id;
                        ArrayList<SodaMessage> list = new ArrayList<SodaMessage>();
                        while (cursor.moveToNext()) {
                            id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                        
                            // Example: marker 40 and rows 43, 42, 41 give max 43 and three
                            // messages; the marker is then stored as 43.
                            if (max < id) {
                                max = id;
                            }
                        
                            if (lastTimestamp < id) {
                                try {
                                    SodaMessage data = new SodaMessage(context,
                                            mmsSentUri, cursor);
                                    data.setMessageID(String.valueOf(id));
                                    data.setTransferType(SodaMessage.TransferType.SEND_SUCCESS);
                                
                                    list.add(data);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        cursor.close();
                    
                        PrefsStore.putTimestampForUri(context, mmsSentUri, max);
                    
                        SodaLogger.debug("new message count: " + list.size());
                        if(list.size() > 0) {
                            Intent intent = new Intent("ib.soda.intent.action.MESSAGE_SENT");
                            intent.putExtra("RECEIVE_MESSAGE_TYPE", "mms");
                            intent.putExtra("EXTRA_MESSAGES", list);
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        };
        
        // Cancelling the old timer drops its task if it has not run yet and ends its thread; each
        // change then gets a fresh Timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Runs once on the new timer's background thread.
        timer.schedule(pendingTask, delayMillis);
	}
}
