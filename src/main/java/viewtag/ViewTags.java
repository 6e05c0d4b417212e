package viewtag;

import com.obrivia.communityconnect.R;

/**
 * Tags used in this package.
 */
public final class ViewTags {
    static {
        // Tag key under which setViewTreeOwner stores the owner on a view.
        pageTagId = R.id.page_lifecycle_owner;
    }

    public static final int pageTagId;
}
