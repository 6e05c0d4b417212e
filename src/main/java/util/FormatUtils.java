/*
 * Compares a format's sample MIME type with ExoPlayer's three CEA caption types; a null MIME type
 * matches none and gives false.
 */
package util;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Checks on the track formats a playback lists.
 */
public final class FormatUtils {
    private FormatUtils() {
    }

    /**
     * True for CEA-608/708 captions carried inside the video stream rather than in a track of
     * their own.
     */
    public static boolean isEmbeddedCaption(Format format) {
        String mimeType = format.sampleMimeType;
        return MimeTypes.APPLICATION_CEA608.equals(mimeType) || MimeTypes.APPLICATION_CEA708.equals(mimeType)
                || MimeTypes.APPLICATION_MP4CEA608.equals(mimeType);
    }
}
