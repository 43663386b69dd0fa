/*
 * Wraps one media-control action as a Kotlin Function0, chosen by id: 0 stops the playback
 * service, 1 requests audio focus and reuses focus already held, 2 forces a new request, and any
 * other id abandons focus.
 */
package app.mediacontrol;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ControlTask implements Function0 {
    public final int id;
    public final MelodyControls controls;

    public ControlTask(MelodyControls melodyControls, int id) {
        this.id = id;
        this.controls = melodyControls;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0: {
                PlatformUtils.stopPlaybackService(this.controls.context);
                // Unit marks an action with no result; replyWithResult turns it into null.
                return Unit.INSTANCE;
            }
            case 1:
                return this.controls.requestAudioFocus(false);
            case 2:
                return this.controls.requestAudioFocus(true);
            default:
                return MelodyControls.abandonAudioFocus(this.controls);
        }
    }
}
