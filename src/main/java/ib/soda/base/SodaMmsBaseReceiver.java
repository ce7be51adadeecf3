/*
 * Receives MMS broadcasts and hands each one unchanged to SodaCoreReceiver.onReceive.
 */
package ib.soda.base;

import android.content.Context;
import android.content.Intent;

import ib.soda.SodaIntent;

public class SodaMmsBaseReceiver extends SodaCoreReceiver implements SodaIntent {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

}
