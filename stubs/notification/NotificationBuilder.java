// Stand-in for AndroidX core's NotificationCompat.Builder: collects what the playback service sets
// and builds a framework Notification from it.
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

import mediastyle.MediaStyle;

public class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    private MediaStyle style;
    public final Notification notification = new Notification();
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    public int visibility;
    /**
     * Set directly, these skip the length limit that NotificationCompat.Builder's setters apply.
     */
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitCharSequenceLength(CharSequence text) {
        return text != null && text.length() > MAX_CHARSEQUENCE_LENGTH ? text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : text;
    }

    public void setFlag(int mask, boolean value) {
        notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
    }

    public void setStyle(MediaStyle style) {
        this.style = style;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        // Only the icon and flags come from notification here, while NotificationCompat.Builder
        // also carries its other fields, such as when and sound.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setVisibility(visibility);
        for (NotificationAction action : actions) {
            builder.addAction(new Notification.Action.Builder(action.icon, action.title, action.intent).build());
        }
        if (style != null) {
            builder.setStyle(new Notification.MediaStyle()
                    .setMediaSession(style.sessionToken)
                    .setShowActionsInCompactView(style.compactViewActions));
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
