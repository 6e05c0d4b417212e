/*
 * Stores a lifecycle owner on a view under the shared page tag id.
 */
package viewtag;

import android.view.View;

public final class ViewTreeOwnerKt {
    public static final void setViewTreeOwner(View view, ViewLifecycleOwner owner) {
        view.setTag(ViewTags.pageTagId, owner);
    }
}
