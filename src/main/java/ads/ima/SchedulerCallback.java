/*
 * Lets a scheduler report the content times of its ad breaks.
 */
package ads.ima;

import java.util.List;

/**
 * Hears the cue points, in seconds, of the breaks a scheduler placed in the content.
 */
public interface SchedulerCallback {

    void onCuePointsChanged(List<Float> cuePoints);
}
