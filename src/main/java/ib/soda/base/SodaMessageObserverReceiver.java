/*
 * Broadcast receiver that accepts every broadcast it gets and does nothing with it.
 */
package ib.soda.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SodaMessageObserverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
