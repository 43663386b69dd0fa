/*
 * Bridges Flutter calls on the "umi.melody_controls" channel to Android audio focus and the
 * playback service. Construction wires static, process-wide state: the AudioManager, the
 * noisy-audio receiver, the channel used for notifications, and the playback service's callback
 * adapter. requestAudioFocus and abandonAudioFocus share the cached focus listener, focus request
 * and hasAudioFocus flag under lock, and AudioFocusListener id 0 updates the same flag. Changes of
 * held focus from requests and from listener callbacks are pushed to Flutter through
 * notifyAudioInterruption.
 */
package app.mediacontrol;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.talvazo.melody.MainActivity;
import com.talvazo.melody.MelodyPlaybackService;

import handlers.ChannelCallHandler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MelodyControls {
    public final MethodChannel channel;
    public final Context context;
    public final CallbackAdapter playbackCallbacks;
    /**
     * Guards hasAudioFocus, focusListener and focusRequest together, both here and in
     * AudioFocusListener.
     */
    public static final Object lock = new Object();
    /**
     * Volatile, and every shown write to it happens while holding lock.
     */
    public static volatile boolean hasAudioFocus = false;
    public static NoisyAudioReceiver noisyReceiver = null;
    public static AudioManager audioManager = null;
    public static AudioFocusListener focusListener = null;
    public static AudioFocusRequest focusRequest = null;
    /**
     * Replaced by each new instance, so notifications go to the most recently constructed channel.
     */
    public static volatile MethodChannel sharedChannel = null;

    public MelodyControls(MainActivity mainActivity, BinaryMessenger binaryMessenger) {
        Context applicationContext = mainActivity.getApplicationContext();
        this.context = applicationContext;
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, "umi.melody_controls");
        this.channel = methodChannel;
        this.playbackCallbacks = new CallbackAdapter(0, this);
        // Static fields are set once per process and kept across later instances.
        if (audioManager == null) {
            audioManager = applicationContext.getSystemService(AudioManager.class);
        }
        sharedChannel = methodChannel;
        // Registered at most once while the field stays non-null; a failed registration resets it
        // so the next construction tries again.
        if (noisyReceiver == null) {
            NoisyAudioReceiver noisyAudioReceiver = new NoisyAudioReceiver();
            noisyReceiver = noisyAudioReceiver;
            try {
                IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                ContextCompat.registerReceiver(applicationContext, noisyAudioReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } catch (Throwable error) {
                noisyReceiver = null;
                Log.e("MelodyControls", "Failed to register audio becoming noisy receiver", error);
            }
        }
        // Hands the playback service this instance's callbacks, replacing any set earlier.
        MelodyPlaybackService.player = this.playbackCallbacks;
        methodChannel.setMethodCallHandler(new ChannelCallHandler(10, this));
    }

    /**
     * Clears the cached listener, request and flag even when nothing was held, so the next request
     * builds fresh ones. Returns true whenever an AudioManager exists and false only when it is
     * null; Flutter is not notified here.
     */
    public static Boolean abandonAudioFocus(MelodyControls melodyControls) {
        AudioManager manager = audioManager;
        boolean abandoned = false;
        if (manager != null) {
            synchronized (lock) {
                AudioFocusListener listener = focusListener;
                AudioFocusRequest request = focusRequest;
                focusListener = null;
                focusRequest = null;
                hasAudioFocus = false;
                abandoned = true;
                if (listener != null || request != null) {
                    // On API 26+ the cached request is released; otherwise, or when only a
                    // listener is cached, the listener is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
                        manager.abandonAudioFocusRequest(request);
                    } else if (listener != null) {
                        manager.abandonAudioFocus(listener);
                    }
                }
            }
        }
        return abandoned;
    }

    /**
     * Runs op and replies once, turning Unit into null. A failure is logged and sent as code
     * NATIVE_ERROR, e.g. an IllegalStateException with no message gives "IllegalStateException:
     * unknown native error"; a failing reply is only logged.
     */
    public static final void replyWithResult(MethodChannel.Result result, Function0 op) {
        try {
            Object value = op.invoke();
            result.success(value == Unit.INSTANCE ? null : value);
        } catch (Throwable error) {
            Log.e("MelodyControls", "Native media control call failed", error);
            try {
                result.error("NATIVE_ERROR", error.getClass().getSimpleName() + ": " + (error.getMessage() == null ? "unknown native error" : error.getMessage()), null);
            } catch (Throwable replyError) {
                Log.e("MelodyControls", "Failed to reply to Flutter", replyError);
            }
        }
    }

    /** Requests audio focus; unless {@code force} is set, an already held focus is reused. */
    public final boolean requestAudioFocus(boolean force) {
        // Returns false without touching any state when no AudioManager was obtained.
        AudioManager manager = audioManager;
        if (manager == null) {
            return false;
        }
        boolean changed;
        boolean granted;
        boolean interrupted;
        synchronized (lock) {
            // Without force, focus already held short-circuits to true and sends no notification.
            if (!force && hasAudioFocus) {
                return true;
            }
            AudioFocusListener listener = focusListener;
            if (listener == null) {
                // Id 0 makes the listener update hasAudioFocus and notify Flutter on its own.
                listener = new AudioFocusListener(0, this);
                focusListener = listener;
            }
            int requestResult;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest request = focusRequest;
                if (request == null) {
                    // Request and listener are cached so abandon releases the same ones.
                    AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
                    builder.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                    builder.setOnAudioFocusChangeListener(listener);
                    request = builder.build();
                    focusRequest = request;
                }
                requestResult = manager.requestAudioFocus(request);
            } else {
                requestResult = manager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // Any result other than granted, such as failed, counts as not holding focus.
            granted = requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            // Only a flip of the held state notifies: held before and now failed gives changed
            // true and interrupted true, while held and granted again sends nothing.
            changed = granted != hasAudioFocus;
            interrupted = !granted;
            hasAudioFocus = granted;
        }
        // Sent after the lock is released, so the channel call runs without holding lock.
        if (changed) {
            notifyAudioInterruption(interrupted);
        }
        return granted;
    }

    /**
     * Does nothing when no channel has been set; errors from the channel are logged and swallowed.
     */
    public static final void notifyAudioInterruption(boolean interrupted) {
        try {
            MethodChannel methodChannel = sharedChannel;
            if (methodChannel != null) {
                methodChannel.invokeMethod("onNativeAudioInterruption", interrupted);
            }
        } catch (Throwable error) {
            Log.e("MelodyControls", "Failed to notify audio focus change", error);
        }
    }
}
