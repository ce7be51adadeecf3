package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the GCM client library's registrar, which can't be had here (GCM is a push service
 * of its own). register asks GCM's registration service on the phone for a registration id, for
 * this app and its sender ids; GCM answers with the com.google.android.c2dm.intent.REGISTRATION
 * broadcast, which GCMBaseIntentService hands to onRegistered.
 */
public final class GCMRegistrar {

    private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTER).setPackage("com.google.android.gsf");
        // The app that asks, by a PendingIntent GCM can tell its package from.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        // With no sender ids this sends an empty sender, while the GCM library throws
        // IllegalArgumentException.
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.startService(intent);
    }
}
