/*
 * Callback for the play button, given the tapped View.
 */
package listener;

import android.view.View;

/**
 * Click on the episode detail page's play button.
 */
public interface PlayClickListener {
    void onPlay(View view);
}
