package net.sylelin.lab.soda.apn;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import app.mms.util.SodaLogger;
import ib.soda.Soda;

import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.core.UriConstants;
import net.sylelin.lab.soda.observer.MessageObserverThread;

/**
 * Watches the MMS inbox and, unless WAP push delivery is available, starts a delayed inbox poll on
 * each change.
 */
public final class MmsInboxObserver extends ContentObserver implements UriConstants {
    
    private static int delayMillis = 3000;
    private Context context;
    private Handler handler = null;
    private Runnable pendingTask = null;
    
    public MmsInboxObserver(Handler handler, Context ctx) {
        super(handler);
        this.context = ctx;
        this.handler = handler;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        
        SodaLogger.warn("onChange(" + selfChange + ")");
        // The first onChange proves this device delivers content observer events, so the flag is
        // recorded once and not written again.
        if (!PrefsStore.contentObserverSupported) {
            PrefsStore.markContentObserverSupported(context, true);
        }
        
        // When WAP_PUSH_RECEIVED events arrive, that path handles new MMS, so polling here as well
        // would report the same message twice.
        if (PrefsStore.isMmsWapPushSupported(context)) {
            SodaLogger.warn("onChange ignored because this device supports WAP_PUSH_RECEIVED event.");
            return;
        }
        
        /* runnable안에서 쓰려면 local variable로 해야한다 with final */
        final MmsInboxObserver observer = this;
        
        /** delayMillis 후에 수신함 조회 thread가 실행됨 
         */
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                /** poll mms list and broadcast if new message received
                 *  on a separate thread
                 */
                MessageObserverThread thread = new MessageObserverThread(
                        observer.getContext(),
                        Soda.getDaoInstance().getMmsInboxUri(),
                        "ib.soda.intent.action.MESSAGE_RECEIVED");
                
                thread.start();
            }
        };
            
        
        // Waits delayMillis (3000 ms) so the provider has time to store the message before the
        // inbox is queried. A new change replaces the task still waiting, so a burst of changes
        // polls once.
        handler.removeCallbacks(pendingTask);
        pendingTask = task;
        handler.postDelayed(task, delayMillis);
        
    }

    protected final Context getContext() {
        return context;
    }
}
