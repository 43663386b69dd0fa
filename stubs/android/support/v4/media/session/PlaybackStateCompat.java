// Stand-in for AndroidX media compat's PlaybackStateCompat: a playback state's values and, once
// made, its framework form.
package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

public final class PlaybackStateCompat {
    public final int c;
    public final long i;
    public final long j;
    public final float k;
    public final long l;
    public final CharSequence n;
    public final long o;
    public final List<CustomAction> p;
    public final long q;
    public final Bundle r;
    public PlaybackState s;

    public PlaybackStateCompat(int state, long position, long bufferedPosition, float speed, long actions,
            int errorCode, CharSequence errorMessage, long updateTime, List<CustomAction> customActions,
            long activeItemId, Bundle extras) {
        c = state;
        i = position;
        j = bufferedPosition;
        k = speed;
        l = actions;
        n = errorMessage;
        o = updateTime;
        p = customActions;
        q = activeItemId;
        r = extras;
    }

    public static final class CustomAction {
        public String c;
        public CharSequence i;
        public int j;
        public Bundle k;
    }
}
