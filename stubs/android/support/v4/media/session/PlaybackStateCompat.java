// Stand-in for AndroidX media compat's PlaybackStateCompat: a playback state's values and, once
// made, its framework form.
package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

public final class PlaybackStateCompat {
    public final int state;
    public final long position;
    public final long bufferedPosition;
    public final float speed;
    public final long actions;
    public final CharSequence errorMessage;
    public final long updateTime;
    public final List<CustomAction> customActions;
    public final long activeItemId;
    public final Bundle extras;
    public PlaybackState frameworkState;

    /**
     * The errorCode argument is dropped here, while the library's PlaybackStateCompat keeps it and
     * returns it from getErrorCode.
     */
    public PlaybackStateCompat(int state, long position, long bufferedPosition, float speed, long actions,
            int errorCode, CharSequence errorMessage, long updateTime, List<CustomAction> customActions,
            long activeItemId, Bundle extras) {
        this.state = state;
        this.position = position;
        this.bufferedPosition = bufferedPosition;
        this.speed = speed;
        this.actions = actions;
        this.errorMessage = errorMessage;
        this.updateTime = updateTime;
        this.customActions = customActions;
        this.activeItemId = activeItemId;
        this.extras = extras;
    }

    public static final class CustomAction {
        public String action;
        public CharSequence name;
        public int icon;
        public Bundle extras;
    }
}
