// Hands on to AndroidX core's own check of the app's permission for not-exported receivers, which
// ContextCompat keeps to its package.
package androidx.core.content;

import android.content.Context;

public final class ReceiverPermission {
    /** The permission's name; throws when the app does not hold it. */
    public static String obtainAndCheck(Context context) {
        return ContextCompat.obtainAndCheckReceiverPermission(context);
    }
}
