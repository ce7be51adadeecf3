package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric SDK, which can't be had here: starting it with its kits only logs them.
 */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
        }
        // This makes a new instance on every call, while Fabric returns its one singleton.
        return new Fabric();
    }
}
