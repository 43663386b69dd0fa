// Stand-in for AndroidX media compat's session callback. Without a service it keeps the framework's
// defaults; with one, play, pause, skip to next and skip to previous go to the app as remote commands.
package android.support.v4.media.session;

import android.media.session.MediaSession;

import app.mediacontrol.CallbackAdapter;

import com.talvazo.melody.MelodyPlaybackService;

public class MediaSessionCallback extends MediaSession.Callback {
    private final MelodyPlaybackService service;

    public MediaSessionCallback() {
        this(null);
    }

    public MediaSessionCallback(MelodyPlaybackService service) {
        this.service = service;
    }

    private void send(String command) {
        CallbackAdapter player = MelodyPlaybackService.player;
        if (service != null && player != null) {
            player.invoke(command);
        }
    }

    @Override
    public void onPlay() {
        send("play");
    }

    @Override
    public void onPause() {
        send("pause");
    }

    @Override
    public void onSkipToNext() {
        send("next");
    }

    @Override
    public void onSkipToPrevious() {
        send("previous");
    }
}
