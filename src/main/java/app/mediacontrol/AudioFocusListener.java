package app.mediacontrol;

import android.media.AudioManager;

import audio.AudioPluginBridge;

/**
 * id 0 updates the shared MelodyControls focus state; any other id forwards changes to target,
 * which must then be an AudioPluginBridge.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int id;
    public final Object target;

    public AudioFocusListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (this.id) {
            case 0: {
                // Any loss (can duck, transient, permanent) interrupts; a gain ends the interruption.
                boolean interrupted = true;
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        && focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                        && focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                    if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                        // Any other change value is ignored without touching state or notifying.
                        return;
                    }
                    interrupted = false;
                }
                synchronized (MelodyControls.lock) {
                    MelodyControls.hasAudioFocus = !interrupted;
                }
                MelodyControls.notifyAudioInterruption(interrupted);
                return;
            }
            default: {
                AudioPluginBridge bridge = (AudioPluginBridge) this.target;
                // On a permanent loss the bridge gives up focus before the change is forwarded.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    bridge.abandonAudioFocus();
                }
                bridge.invokeMethod("onAudioFocusChanged", focusChange);
                return;
            }
        }
    }
}
