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

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        switch (this.id) {
            case 0: {
                // Any loss (can duck, transient, permanent) interrupts; a gain ends the interruption.
                boolean interrupted = true;
                if (focusChange != -3 && focusChange != -2 && focusChange != -1) {
                    if (focusChange != 1) {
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
                // -1 is a permanent loss; the bridge gives up focus before the change is forwarded.
                if (focusChange == -1) {
                    bridge.abandonAudioFocus();
                }
                bridge.invokeMethod("onAudioFocusChanged", focusChange);
                return;
            }
        }
    }
}
