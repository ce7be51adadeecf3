/*
 * Runs on its own thread to turn an incoming SMS intent into SodaMessage objects and rebroadcast
 * them as a MESSAGE_RECEIVED intent that only this app's package receives. The constructor stores
 * the context and intent, and run() reads them. A "pdus" array is required before messages are
 * built. When the intent has no extras, the same action is broadcast carrying a SodaException
 * instead of messages. When the array is missing or empty, only an error is logged and nothing is
 * broadcast.
 */
package net.sylelin.lab.soda.sms;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.util.ArrayList;

import net.sylelin.lab.soda.core.UriConstants;

public final class SmsReceiveThread extends Thread implements UriConstants {
    private Context context = null;
    private Intent intent = null;

    public SmsReceiveThread(Context context, Intent intent) {
        // The context is required because run() uses it for the package name and for both
        // broadcasts.
        if (context == null) {
            throw new RuntimeException("Context could not be null!!!");
        }
        this.context = context;
        this.intent = intent;
    }
    
    @TargetApi(Build.VERSION_CODES.DONUT)
    @Override
    public final void run() {
        if (Soda.LOG_MODE) {
            SodaLogger.debug("Receiving SMS started");
        }

        if (intent.getExtras() != null) {
            // "pdus" is the extra under which the platform SMS broadcast carries the raw PDU
            // array. Here it is only checked for presence and length; SodaMessage.createFromIntent
            // reads the intent itself to build the messages.
            Object[] pdusObj = (Object[])intent.getExtras().get("pdus");
            if (pdusObj != null && pdusObj.length > 0) {
                ArrayList<SodaMessage> sodaMessages = SodaMessage.createFromIntent(context, intent);

                // An empty package name is only logged; the broadcast below still goes out.
                if (TextUtils.isEmpty(context.getPackageName())) {
                    SodaLogger.error("SmsReceiveThread::run() PackageName is empty");
                }

                if (Soda.LOG_MODE) {
                    SodaLogger.debug("Soda.INTENT_ACTION_MESSAGE_RECEIVED");
                }
                final Intent sodaIntent = new Intent("ib.soda.intent.action.MESSAGE_RECEIVED");
                sodaIntent.putExtra("RECEIVE_MESSAGE_TYPE", "sms");
                sodaIntent.putExtra("EXTRA_MESSAGES", sodaMessages);
                // setPackage limits delivery to receivers inside this app.
                sodaIntent.setPackage(context.getPackageName());
                context.sendBroadcast(sodaIntent);
            } else {
                SodaLogger.error("pdusObj is empty");
            }
        } else {
            SodaLogger.error("mBundle is null"); // error

            // Listeners get the same action and type extra in both branches, and tell failure
            // apart by EXTRA_MESSAGE_EXCEPTION_INFO appearing where EXTRA_MESSAGES would be.
            final Intent sodaIntent = new Intent("ib.soda.intent.action.MESSAGE_RECEIVED");
            sodaIntent.putExtra("RECEIVE_MESSAGE_TYPE", "sms");
            // The cast selects the Parcelable overload of putExtra.
            sodaIntent.putExtra("EXTRA_MESSAGE_EXCEPTION_INFO",
                    (Parcelable) new SodaException(4019, "RESULT_RECEIVED_BUNDLE_NULL"));
            sodaIntent.setPackage(context.getPackageName());
            context.sendBroadcast(sodaIntent);
        }
    }
}
