package viewtag;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * Owner type stored on views under ViewTags.pageTagId; it also exposes a SavedStateRegistry.
 */
public interface ViewLifecycleOwner extends LifecycleOwner {

    SavedStateRegistry getStateHolder();

}
