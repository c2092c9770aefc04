/*
 * Stand-in for the Fabric crash-report service, which is not served: it records the kits it is
 * started with and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Object[] sKits = new Object[0];

    public static void with(Context context, Object... kits) {
        // Each call replaces the earlier kits, unlike Fabric.
        sKits = kits;
    }
}
