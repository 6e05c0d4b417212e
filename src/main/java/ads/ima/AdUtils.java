package ads.ima;

import java.util.List;

import ads.model.AdBreak;
import ads.model.AdSource;
import app.media.Owner;
import config.PlayerConfig;
import playlist.Segment;

public final class AdUtils {

    /**
     * Returns true if the config's AdSource, or the first AdBreak of its first non-empty Segment,
     * belongs to the given Owner.
     */
    public static boolean matchesAdBreak(PlayerConfig config, Owner adOwner) {
        // The AdSource owner is checked first. Otherwise only the first segment with a non-empty
        // break list decides, through its first break. Owners are compared by identity. Null
        // segments or no breaks give false.
        List<Segment> segments = config.getPlaylist();
        AdSource adSource = config.getAdSource();
        if (adSource != null) {
            if (adSource.getOwner() == adOwner) {
                return true;
            }
        }

        if (segments != null) {
            for (Segment segment : segments) {
                if (segment.getAdBreaks() != null && segment.getAdBreaks().size() > 0) {
                    AdBreak currentAdBreak = segment.getAdBreaks().get(0);
                    return currentAdBreak != null && currentAdBreak.getOwner() == adOwner;
                }
            }
        }

        return false;
    }
}
