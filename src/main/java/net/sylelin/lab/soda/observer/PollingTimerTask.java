package net.sylelin.lab.soda.observer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.mms.util.SodaLogger;
import ib.soda.Soda;

import java.util.TimerTask;

import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.util.SodaUtils;

/**
 * On each timer tick this posts work to the handler, which starts observer threads. Polling stops
 * when no thread starts.
 */
public final class PollingTimerTask extends TimerTask {
  private Context context = null;
  private Handler handler = null;

  /**
   * Static, so every instance shares this count under one lock.
   */
  protected static final Object LOCK = new Object();
  protected static int pendingCount = 0;
  
  //------------------------------------------
  public PollingTimerTask(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  } // PollingTimerTask constructor
  
  /**
   * These two checks only log. The decisions are made again inside the posted runnable.
   */
  public synchronized void run() {
    PollingTimerTask task = this;

    if(PrefsStore.isMmsWapPushSupported(task.getContext())) {
      if(Soda.LOG_MODE) SodaLogger.warn("WAP_PUSH_RECEIVED event supported !!! MessageObserverThread will be ignored...");
    } // if

    if(PrefsStore.isContentObserverSupported(context)) {
      if(Soda.LOG_MODE) SodaLogger.warn("ContentObserver supported !!!");
    } // if

    // The threads start from the handler's thread; the timer thread only posts.
    handler.post(new Runnable() {
      public void run() {
        synchronized(LOCK) {
          // Reset on each tick. It counts groups of threads started, not threads.
          pendingCount = 0;

          //------------------------------------------
          // WAP_PUSH_RECEIVED not supported !!
          //------------------------------------------
          if(!PrefsStore.isMmsWapPushSupported(task.getContext())) {
            (new MessageObserverThread(task.getContext(), Soda.getDaoInstance().getMmsInboxUri(), "ib.soda.intent.action.MESSAGE_RECEIVED")).start();
            // Inbox watching runs only when WAP push is not supported.
            pendingCount++;
          } // if

          //------------------------------------
          // 문자/멀티미디어문자 전송 감시
          //------------------------------------
          if(PrefsStore.getUseContentObserver(task.getContext()) && !SodaUtils.isMmsBlocked(task.getContext())) {
            (new MessageObserverThread(task.getContext(), Soda.getDaoInstance().getMmsSentUri(), "ib.soda.intent.action.MESSAGE_SENT")).start();
            (new MessageObserverThread(task.getContext(), Soda.getDaoInstance().getSmsSentUri(), "ib.soda.intent.action.MESSAGE_SENT")).start();
            // One increment covers both sent-message threads.
            pendingCount++;
          } // if

          // Stops only when neither the inbox group nor the sent group started.
          if(pendingCount <= 0) {
            if(Soda.LOG_MODE) SodaLogger.warn("No thread available.. Polling timer will be canceled !!!");
            task.stopPolling();
          } // if
        } // synchronized
      } // run
    });
  } // run

  protected final void stopPolling() {
    if(Soda.LOG_MODE) SodaLogger.warn("unregisterPollingTimer called by " +  SodaLogger.getCallerLocation());
    // Sends message 1 to the handler. Polling stops only when the handler acts on it; this call
    // cancels nothing itself.
    Message.obtain(handler, 1).sendToTarget();
  } // stopPolling

  protected final Context getContext() {
    return context;
  } // getContext
}
