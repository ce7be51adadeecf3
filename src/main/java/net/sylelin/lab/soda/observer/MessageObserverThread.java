package net.sylelin.lab.soda.observer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaMessage;

import java.util.ArrayList;

import net.sylelin.lab.soda.core.PrefsStore;

/**
 * Queries one URI for messages newer than the stored id, saves the newest id, and broadcasts the
 * list inside this app's package.
 */
public final class MessageObserverThread extends Thread {
  private Context context = null;
  private Uri uri = null;
  private String action = null;

  //------------------------------------------
  public MessageObserverThread(Context context, Uri uri, String action) {
    // Rejects a null context, a null URI, and a null or empty action.
    if(context == null ||
        uri == null ||
        TextUtils.isEmpty(action)) {
      throw new RuntimeException("Invalid parameters!! could not be null!!");
    } // if

    this.context = context;
    this.uri = uri;
    this.action = action;
  } // MessageObserverThread constructor

  @Override
  public void run() {
    // The marker is read, compared and moved in one step shared by every observer and
    // poll, so a row is reported once even when they run together.
    synchronized (PrefsStore.class) {
      // The stored value is used as the last message id, not as a time.
      long lastMessageId = PrefsStore.getTimestampForUri(context, uri);
      if(Soda.LOG_MODE) {
        SodaLogger.debug("MessageObserverThread::run() - " + uri + ", lastMsgId:" + lastMessageId);
      } // if

      // The list must really be an ArrayList. It goes into the intent as a Serializable extra.
      ArrayList<SodaMessage> newMessageList = (ArrayList<SodaMessage>) Soda.getDaoInstance().getNewMessageList(uri, lastMessageId);
      if(newMessageList != null && newMessageList.size() > 0) {
        if(Soda.LOG_MODE) {
          SodaLogger.debug("  - Last Message Id (" + uri.toString() + "): " + newMessageList.get(0).toString());
        } // if

        // A negative stored id is reset to 0 without a broadcast. The next run then queries from 0.
        if(lastMessageId >= 0) {
          // Element 0 is taken as the newest message.
          PrefsStore.putTimestampForUri(context, uri, Long.parseLong(newMessageList.get(0).getMessageID()));

          if(newMessageList.size() > 0) {
            Intent intent = new Intent(action);
            intent.putExtra("RECEIVE_MESSAGE_TYPE", uri.equals(Soda.getDaoInstance().getSmsSentUri()) ? "sms" : "mms");
            intent.putExtra("EXTRA_MESSAGES", newMessageList);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
          } // if
        } else {
          PrefsStore.putTimestampForUri(context, uri, 0L);
        } // if
      } // if
    }
  } // run
}
