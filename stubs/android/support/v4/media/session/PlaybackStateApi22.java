// Stand-in for AndroidX media compat's helper that sets a framework PlaybackState's extras.
package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

public final class PlaybackStateApi22 {
    public static void setExtras(PlaybackState.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
