// Stand-in for AndroidX core's ContextCompat receiver helpers.
package c1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.mediacontrol.PlatformUtils;

public final class a_2 {
    /** The app's permission that keeps a not-exported receiver to the app's own senders. */
    public static String h(Context context) {
        return context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }

    /** Registers a receiver with export flags, or before API 33 with the app's permission. */
    public static Intent j(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 33) {
            return PlatformUtils.registerReceiverRaw(context, receiver, filter, flags);
        }
        return PlatformUtils.registerReceiverCompat(context, receiver, filter, flags);
    }
}
