// Stand-in for AndroidX media's notification MediaStyle: the session token and the actions shown
// in the compact view; NotificationBuilder turns it into the framework's style.
package mediastyle;

import android.media.session.MediaSession;

public class MediaStyle {
    public MediaSession.Token sessionToken;
    public int[] compactViewActions;
}
