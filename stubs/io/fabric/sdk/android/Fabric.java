// Stand-in for the Fabric SDK (io.fabric.sdk.android), which started crash-reporting kits such as
// Crashlytics. Nothing is reported here: with() only lets the app start.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
