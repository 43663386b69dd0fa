/*
 * Static helpers for Android platform calls: thin wrappers over notification and remote-input
 * builder setters, file moving, WebView and icon lookups, a display capability check, receiver
 * registration, starting and stopping MelodyPlaybackService, and view tooltips. The service
 * helpers work through the service's static instance field: startPlaybackService skips when one is
 * set, and stopPlaybackService clears it and tears down that service's state. The tooltip helper
 * uses the platform API on API 26+ and TooltipCompatHandler below it.
 */
package app.mediacontrol;

import android.app.Notification;
import android.app.RemoteInput;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.TooltipCompatHandler;
import androidx.core.content.ReceiverPermission;

import com.talvazo.melody.MelodyPlaybackService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class PlatformUtils {

    /**
     * This and the other Notification.Builder helpers here call API 26 setters with no version
     * check, so callers must already be on API 26 or later.
     */
    public static final void setTimeoutAfter(Notification.Builder builder, long timeoutMillis) {
        builder.setTimeoutAfter(timeoutMillis);
    }

    public static final void setColorized(Notification.Builder builder, boolean colorized) {
        builder.setColorized(colorized);
    }

    public static final void clearSettingsText(Notification.Builder builder) {
        // Null clears any settings text set earlier.
        builder.setSettingsText(null);
    }

    public static final void setGroupAlert(Notification.Builder builder, int behavior) {
        builder.setGroupAlertBehavior(behavior);
    }

    public static final void setAllowDataType(RemoteInput.Builder builder, String mimeType) {
        // Passing true permits data of this MIME type in the remote input.
        builder.setAllowDataType(mimeType, true);
    }

    public static final void setBadgeIconNone(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static final void setShortcut(Notification.Builder builder, String value) {
        builder.setShortcutId(value);
    }

    /**
     * Overwrites an existing target; an IOException yields false, while other exceptions propagate
     * to the caller.
     */
    public static final boolean moveFile(File source, File target) {
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException unused) {
            return false;
        }
    }

    public static final PackageInfo getWebViewPackage() {
        return WebView.getCurrentWebViewPackage();
    }

    /**
     * The channel-id constructor exists only from API 26.
     */
    public static final Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static final Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    /**
     * True only when the default display reports HDR and lists Dolby Vision among its HDR types; a
     * missing DisplayManager or display, a non-HDR display, or HDR without Dolby Vision all give
     * false.
     */
    public static final boolean isHdrDisplay(Context context) {
        Display display;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        } else {
            display = null;
        }
        if (display != null && display.isHdr()) {
            for (int hdrType : display.getHdrCapabilities().getSupportedHdrTypes()) {
                if (hdrType == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static final Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        // Only Context.RECEIVER_NOT_EXPORTED is read; other bits are dropped, and the null scheduler
        // means main-thread delivery.
        if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0) {
            // Not exported: senders are restricted by a permission.
            return context.registerReceiver(receiver, intentFilter, ReceiverPermission.obtainAndCheck(context), null);
        }
        return context.registerReceiver(receiver, intentFilter, null, null, 0);
    }

    /**
     * Passes flags through unchanged, unlike registerReceiverCompat; this five-argument overload
     * needs API 26.
     */
    public static final Intent registerReceiverRaw(Context context, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return context.registerReceiver(receiver, intentFilter, null, null, flags);
    }

    public static final void startForegroundCompat(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * Skips when a service instance is already set; on API 26+ the service is started as a
     * foreground service.
     */
    public static final void startPlaybackService(Context context) {
        if (MelodyPlaybackService.instance != null) {
            return;
        }
        Intent intent = new Intent(context, MelodyPlaybackService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Shared playback state is reset and instance cleared first, so a later startPlaybackService
     * creates a new service.
     */
    public static final void stopPlaybackService(Context context) {
        MelodyPlaybackService.playing = false;
        MelodyPlaybackService.position = 0L;
        MelodyPlaybackService service = MelodyPlaybackService.instance;
        MelodyPlaybackService.instance = null;
        // Without a live instance only a stopService intent is sent, and failures are ignored.
        if (service == null) {
            try {
                context.stopService(new Intent(context, MelodyPlaybackService.class));
            } catch (Throwable ignored) {
                // Stopping is best effort.
            }
            return;
        }
        service.renderPending = false;
        // Drops every pending callback and message on the service handler, so no queued work runs
        // after the stop.
        service.mainHandler.removeCallbacksAndMessages(null);
        service.foregroundStarted = false;
        service.lastPlaying = null;
        try {
            // Remove the notification along with the foreground state.
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            service.stopSelf();
        } catch (Throwable error) {
            Log.e("MelodyPlayback", "Failed to clear media service", error);
        }
    }

    /**
     * On API 26+ the platform tooltip is set directly and the compat path is skipped.
     */
    public static final void setTooltip(ImageView imageView, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imageView.setTooltipText(text);
            return;
        }
        // Below API 26, tooltip state tied to this view is reset before anything else.
        TooltipCompatHandler pendingHandler = TooltipCompatHandler.pendingHandler;
        if (pendingHandler != null && pendingHandler.anchor == imageView) {
            TooltipCompatHandler.setPendingHandler(null);
        }
        // Null or empty text detaches the long-click and hover listeners and disables long click;
        // if the active handler belongs to this view, it is hidden.
        if (TextUtils.isEmpty(text)) {
            TooltipCompatHandler activeHandler = TooltipCompatHandler.activeHandler;
            if (activeHandler != null && activeHandler.anchor == imageView) {
                activeHandler.hide();
            }
            imageView.setOnLongClickListener(null);
            imageView.setLongClickable(false);
            imageView.setOnHoverListener(null);
            return;
        }
        // A new handler is created for the view and text; no reference is kept here.
        new TooltipCompatHandler(imageView, text);
    }
}
