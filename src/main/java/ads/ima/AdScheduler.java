/*
 * The contract the IMA ads controller uses to time breaks: schedule takes the breaks,
 * canPlayContent and update decide when one starts, and the completion and error hooks report back
 * as each break ends.
 */
package ads.ima;

import java.util.List;

import ads.model.AdSource;
import playlist.Segment;

/**
 * Decides when the ads controller loads and plays ad breaks, and whether content may play.
 */
public interface AdScheduler {

    /**
     * Takes the breaks to play from the advertising config and the playlist.
     */
    void schedule(AdSource adSource, List<Segment> segments);

    /**
     * True when content may play now; false when an ad break plays first.
     */
    boolean canPlayContent();

    /**
     * Checks the content progress for a break that is due.
     */
    void update();

    void setCuePoints(List<Float> cuePoints);

    /**
     * Whether content resumes once the current break ends.
     */
    boolean resumesContent();

    boolean hasPendingPostroll();

    boolean isPostrollActive();

    boolean isPrerollActive();

    void onAllAdsCompleted();

    void onAdError();

    /**
     * The content has played to its end.
     */
    void onContentComplete();

    /**
     * True while breaks are left to play.
     */
    boolean hasPendingAds();

    /**
     * True when every scheduled break has played.
     */
    boolean isFinished();

    void release();
}
