package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit starter (no crash-report service here): with() accepts the kits and
 * starts nothing.
 */
public class Fabric {

    /**
     * This stub returns void, unlike Fabric's with(), which returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
