// Stand-in for AndroidX media's MediaButtonReceiver: hands MEDIA_BUTTON broadcasts to the app's
// service that handles them, and makes the pending intents that send a media key for an action.
package androidx.media.session;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import java.util.List;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(mediaButtons(context), 0);
        // No service also throws here, while the library then looks for a media browser service to
        // hand the key to.
        if (services.size() != 1) {
            throw new IllegalStateException("Expected 1 service that handles " + Intent.ACTION_MEDIA_BUTTON
                    + ", found " + services.size());
        }
        intent.setComponent(component(services.get(0).serviceInfo));
        context.startForegroundService(intent);
    }

    /** The app's one media button receiver, or null when it has none or several. */
    public static ComponentName getMediaButtonReceiverComponent(Context context) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(mediaButtons(context), 0);
        return receivers.size() == 1 ? component(receivers.get(0).activityInfo) : null;
    }

    /** A broadcast that carries the media key of a PlaybackState action to the app's receiver. */
    public static PendingIntent buildMediaButtonPendingIntent(Context context, long action) {
        // Only four actions map to a key here, while the library also maps stop, play-pause,
        // rewind and fast forward.
        int keyCode = action == PlaybackState.ACTION_PLAY ? KeyEvent.KEYCODE_MEDIA_PLAY
                : action == PlaybackState.ACTION_PAUSE ? KeyEvent.KEYCODE_MEDIA_PAUSE
                : action == PlaybackState.ACTION_SKIP_TO_NEXT ? KeyEvent.KEYCODE_MEDIA_NEXT
                : action == PlaybackState.ACTION_SKIP_TO_PREVIOUS ? KeyEvent.KEYCODE_MEDIA_PREVIOUS
                : KeyEvent.KEYCODE_UNKNOWN;
        ComponentName receiver = getMediaButtonReceiverComponent(context);
        if (receiver == null || keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent mediaButtons(Context context) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.getPackageName());
    }

    private static ComponentName component(ComponentInfo info) {
        return new ComponentName(info.packageName, info.name);
    }
}
