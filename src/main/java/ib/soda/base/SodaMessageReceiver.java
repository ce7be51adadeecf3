/*
 * A broadcast receiver whose onReceive does nothing. Its helpers accept an intent only when it is
 * non-null and has a non-empty action, and then hand it to Soda to extract the message type or the
 * list of messages.
 */
package ib.soda.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ib.soda.Soda;
import ib.soda.model.SodaMessage;

import java.util.ArrayList;

/** This receiver for only SodaMessage */
public class SodaMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public boolean isValidIntent(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return false;
        }
        return true;
    }

    public String getMessageType(Intent intent) {
        if (isValidIntent(intent) == false) {
            // Invalid intents give null instead of reaching Soda, so callers must check for null.
            return null;
        }
        return Soda.extractType(intent);
    }

    public ArrayList<SodaMessage> getMessages(Intent intent) {
        if (isValidIntent(intent) == false) {
            return null;
        }
        return Soda.extractMessages(intent);
    }

}
