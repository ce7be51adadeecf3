/*
 * A started service that watches the message store for new messages. It registers content
 * observers on the incoming-MMS, sent-MMS and sent-SMS URIs supplied by the shared DAO. When the
 * preferences say content observers are unsupported, it also runs a repeating polling task. The
 * observers live in static fields, so a repeated start or a new instance does not register them
 * twice. onDestroy removes the observers and cancels the timer. The polling task receives
 * mHandler, and a message with what 1 sent to that handler stops the timer.
 */
package ib.soda.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.mms.util.SodaLogger;
import ib.soda.Soda;

import java.lang.ref.WeakReference;
import java.util.Timer;

import net.sylelin.lab.soda.apn.MmsInboxObserver;
import net.sylelin.lab.soda.apn.MmsSentObserver;
import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.observer.PollingTimerTask;
import net.sylelin.lab.soda.sms.SmsSentObserver;
import net.sylelin.lab.soda.util.SodaUtils;

public class SodaMessageObserverService extends Service {

    /**
     * Shared by every instance of the service; null means not registered. registerMessageObserver
     * checks these before registering, and unregisterMessageObserver resets them.
     */
    protected static MmsInboxObserver mMmsInboxObserver = null;

    protected static MmsSentObserver mMmsSentObserver = null;

    protected static SmsSentObserver mSmsSentObserver = null;

    /**
     * Given to each PollingTimerTask so the task can reach the service; it is bound to the looper
     * of the thread that constructs the service.
     */
    protected final AntiLeakHandler mHandler = new AntiLeakHandler(this);

    protected Timer mTimer = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        if (Soda.LOG_MODE) {
            SodaLogger.info("MessageObserverService creatd.........");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Soda.LOG_MODE) {
            SodaLogger.info("MessageObserverService has been started..");
        }
        // The polling timer is added only when observers are reported unsupported, but the
        // observer registration below runs in both cases.
        if (PrefsStore.isContentObserverSupported(getBaseContext()) == false) {
            registerPollingTimer();
        } else {
            if (Soda.LOG_MODE) {
                SodaLogger.debug("ContentObserver is available on this device. Polling Timer ignored!");
            }
        }
        registerMessageObserver();
        // START_STICKY asks the system to recreate the service after killing it, so onStartCommand
        // runs again and registers the observers anew.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (Soda.LOG_MODE) {
            SodaLogger.info("MessageObserverService has been Destroyed..");
        }
        unregisterMessageObserver();
        unregisterPollingTimer();
    }

    public void registerMessageObserver() {
        if (Soda.LOG_MODE) {
            SodaLogger.verbose("registerMessageObserver()");
        }
        // The inbox observer is created only when WAP push for MMS is unsupported. Setting the
        // use-content-observer flag first also lets the sent observers below register in this same
        // call.
        if (mMmsInboxObserver == null) {
            if (PrefsStore.isMmsWapPushSupported(getBaseContext()) == false) {
                PrefsStore.setUseContentObserver(getBaseContext(), true);
                // new Handler() binds to the calling thread's looper, and observer callbacks are
                // posted there.
                mMmsInboxObserver = new MmsInboxObserver(new Handler(), getBaseContext());
                getBaseContext().getContentResolver().registerContentObserver(Soda.getDaoInstance().getMmsInboxUri(),
                        true, mMmsInboxObserver);
            }
        }
        // Sent observers need two things: they must not be disabled, and the use-content-observer
        // flag must already be set. If WAP push is supported and the flag was never set, neither
        // sent observer is registered.
        if (SodaUtils.isSentObserverDisabled(getBaseContext()) == false) {
            if (PrefsStore.getUseContentObserver(getBaseContext())) {
                if (mMmsSentObserver == null) {
                    PrefsStore.setUseContentObserver(getBaseContext(), true);
                    mMmsSentObserver = new MmsSentObserver(new Handler(), getBaseContext());
                    getBaseContext().getContentResolver().registerContentObserver(Soda.getDaoInstance().getMmsSentUri(), true,
                            mMmsSentObserver);
                }
                if (mSmsSentObserver == null) {
                    PrefsStore.setUseContentObserver(getBaseContext(), true);
                    mSmsSentObserver = new SmsSentObserver(new Handler(), getBaseContext());
                    getBaseContext().getContentResolver().registerContentObserver(Soda.getDaoInstance().getSmsSentUri(), true,
                            mSmsSentObserver);
                }
            }
        }

    }

    /**
     * Unregisters and forgets the observers, so a later registerMessageObserver call registers
     * them again.
     */
    public void unregisterMessageObserver() {
        if (Soda.LOG_MODE) {
            SodaLogger.verbose("unregisterMessageObserver()");
        }
        if (mMmsInboxObserver != null)
            getBaseContext().getContentResolver().unregisterContentObserver(mMmsInboxObserver);
        if (mMmsSentObserver != null)
            getBaseContext().getContentResolver().unregisterContentObserver(mMmsSentObserver);
        if (mSmsSentObserver != null)
            getBaseContext().getContentResolver().unregisterContentObserver(mSmsSentObserver);
        // Clearing the fields lets the next registerMessageObserver call create and register fresh
        // observers.
        mMmsInboxObserver = null;
        mMmsSentObserver = null;
        mSmsSentObserver = null;
    }

    public void registerPollingTimer() {
        if (Soda.LOG_MODE) {
            SodaLogger.verbose("registerPollingTimer() - "
                    + SodaUtils.formatDuration(PrefsStore.getObserverPollingDuration(getBaseContext())).trim());
        }
        // Cancels any earlier timer so that repeated starts do not leave several polling tasks
        // running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        long frequency = PrefsStore.getObserverPollingDuration(getBaseContext());
        // The task runs at once (delay 0) and then every frequency milliseconds at a fixed rate,
        // so runs that were delayed are caught up. Timer rejects a period of zero or less with
        // IllegalArgumentException.
        mTimer.scheduleAtFixedRate(new PollingTimerTask(getBaseContext(), mHandler), 0, frequency);
    }

    public void unregisterPollingTimer() {
        if (Soda.LOG_MODE) {
            SodaLogger.verbose("unregisterPollingTimer()");
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Holds the service only through a WeakReference, so queued messages do not keep a destroyed
     * service alive. Messages that arrive after the service is collected are dropped.
     */
    static class AntiLeakHandler extends Handler {
        private final WeakReference<SodaMessageObserverService> mService;

        public AntiLeakHandler(SodaMessageObserverService service) {
            mService = new WeakReference<SodaMessageObserverService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            SodaMessageObserverService service = mService.get();
            if (service != null) {
                switch (msg.what) {
                    // what 1 stops polling; every other code is ignored.
                    case 1:
                        service.unregisterPollingTimer();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
