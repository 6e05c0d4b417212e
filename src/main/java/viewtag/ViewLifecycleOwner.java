package viewtag;

import androidx.lifecycle.o_2;

/**
 * Owner type stored on views under ViewTags.pageTagId; it also exposes a StateHolder.
 */
public interface ViewLifecycleOwner extends o_2 {

    StateHolder getStateHolder();

}
