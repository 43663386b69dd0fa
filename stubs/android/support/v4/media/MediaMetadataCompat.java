// Stand-in for AndroidX media compat's MediaMetadataCompat: the metadata bundle, its framework form
// once made, and the value type of each key that the playback service puts.
package android.support.v4.media;

import android.media.MediaMetadata;
import android.os.Bundle;

import java.util.Map;

/**
 * METADATA_KEYS_TYPE lists only four keys in this stub; AndroidX's map gives a type for every
 * standard metadata key.
 */
public final class MediaMetadataCompat {
    /** Key to value type: 0 long, 1 text, 2 bitmap, 3 rating. */
    public static final Map<String, Integer> METADATA_KEYS_TYPE = Map.of(
            MediaMetadata.METADATA_KEY_TITLE, 1,
            MediaMetadata.METADATA_KEY_ARTIST, 1,
            MediaMetadata.METADATA_KEY_ALBUM, 1,
            MediaMetadata.METADATA_KEY_DURATION, 0);

    public final Bundle bundle;
    public MediaMetadata frameworkMetadata;

    public MediaMetadataCompat(Bundle bundle) {
        this.bundle = bundle;
    }
}
