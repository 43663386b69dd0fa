// Stand-in for an audio plugin's bridge to its Dart side: it holds the plugin's focus request and
// channel, gives the focus up on a permanent loss and invokes methods on the channel.
package audio;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

import io.flutter.plugin.common.MethodChannel;

public class AudioPluginBridge {
    private final AudioManager audioManager;
    private final MethodChannel channel;
    public AudioFocusRequest focusRequest;

    public AudioPluginBridge(AudioManager audioManager, MethodChannel channel) {
        this.audioManager = audioManager;
        this.channel = channel;
    }

    /** Abandons the plugin's focus request, if it holds one. */
    public void abandonAudioFocus() {
        if (focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        }
    }

    public void invokeMethod(String method, Object argument) {
        channel.invokeMethod(method, argument);
    }
}
