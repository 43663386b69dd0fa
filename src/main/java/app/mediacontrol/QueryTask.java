/*
 * Answers simple queries as a Function0 chosen by id: whether a playback service instance exists,
 * a random int, a fixed constant, or the image picker codec for id 3 and the URL launcher codec
 * for any other id.
 */
package app.mediacontrol;

import com.talvazo.melody.MelodyPlaybackService;

import io.flutter.plugins.imagepicker.ImagePickerApi;
import io.flutter.plugins.urllauncher.UrlLauncherApi;

import kotlin.jvm.functions.Function0;
import kotlin.random.Random;

public final class QueryTask implements Function0 {
    public final int id;

    public QueryTask(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // Boxed as Boolean; true while the service's static instance is set.
                return MelodyPlaybackService.instance != null;
            case 1:
                // Random int from 65536 up to Integer.MAX_VALUE.
                return 65536 + Random.Default.nextInt(2147418112);
            case 2:
                // Fixed value returned unchanged on every call.
                return 33554432;
            case 3:
                return ImagePickerApi.Companion.getCodec();
            default:
                return UrlLauncherApi.Companion.getCodec();
        }
    }
}
