// Stand-in for Fabric (not served here): starting its kits only logs; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        return new Fabric();
    }
}
