/*
 * Maps between ExoPlayer's content-type constants and short type names, with a MIME lookup on top;
 * URLs are judged by Util.inferContentType from their path. The maps are not inverses: anything
 * that is not HLS, DASH or SmoothStreaming becomes "mp4", yet "mp4" maps back to TYPE_OTHER, as do
 * null and unknown names.
 */
package streams;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

/**
 * The stream type of a URL ("hls", "dash", "ss" or "mp4"), ExoPlayer's content type for it and
 * back, and the MIME type a cast receiver is given ("UNKNOWN" when the URL shows none).
 */
public final class StreamTypeResolver {
    private StreamTypeResolver() {
    }

    public static String resolve(Uri uri) {
        // E.g. a URL ending in ".m3u8" is inferred as TYPE_HLS and returned as "hls".
        return getSegmentType(Util.inferContentType(uri));
    }

    public static int toContentType(String type) {
        if (type == null) return C.TYPE_OTHER;
        switch (type) {
            case "hls":
                return C.TYPE_HLS;
            case "dash":
                return C.TYPE_DASH;
            case "ss":
                return C.TYPE_SS;
            default:
                return C.TYPE_OTHER;
        }
    }

    public static String getSegmentType(int contentType) {
        switch (contentType) {
            case C.TYPE_HLS:
                return "hls";
            case C.TYPE_DASH:
                return "dash";
            case C.TYPE_SS:
                return "ss";
            default:
                return "mp4";
        }
    }

    public static String getMimeType(Uri uri) {
        switch (Util.inferContentType(uri)) {
            case C.TYPE_HLS:
                return "application/x-mpegURL";
            case C.TYPE_DASH:
                return "application/dash+xml";
            case C.TYPE_SS:
                return "application/vnd.ms-sstr+xml";
            default:
                // Reached only for URLs ExoPlayer does not see as adaptive; the path is
                // lowercased, so a path ending ".M4A" gives "audio/mp4", and a null path counts as
                // empty and ends at "UNKNOWN".
                String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
                if (path.endsWith(".mp4") || path.endsWith(".m4v")) return "video/mp4";
                if (path.endsWith(".webm")) return "video/webm";
                if (path.endsWith(".mp3")) return "audio/mpeg";
                if (path.endsWith(".aac") || path.endsWith(".m4a")) return "audio/mp4";
                return "UNKNOWN";
        }
    }
}
