/*
 * Base pager adapter that keeps a position-to-fragment map of live pages. It also resizes a
 * CustomViewPager container to the view of whichever page becomes primary. instantiateItem adds to
 * the map, destroyItem removes from it, and setPrimaryItem hands the new page's view to
 * setSizingView once per page change. Subclasses supply getCount and getItem.
 */
package app.ui.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrivia.communityconnect.ui.CustomViewPager;

public abstract class FragmentCachingPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only pages currently instantiated, keyed by adapter position.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    /**
     * Variable to store the current page number so that it helps in making adjustments
     * to the viewpager sizing
     */
    private int currentPage = -1;

    public FragmentCachingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the superclass tears the fragment down.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment instantiatedFragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, instantiatedFragment);

        return instantiatedFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // SIZE THE PAGER TO THE PAGE WHEN THE PAGE CHANGES

        if (position != currentPage) {

            Fragment page = (Fragment) object;

            if (container instanceof CustomViewPager) {
                CustomViewPager pager = (CustomViewPager) container;

                // currentPage only advances once the page has a view, so a page whose view is not
                // yet created is sized on a later call.
                if (page != null && page.getView() != null) {
                    currentPage = position;
                    pager.setSizingView(page.getView());
                }
            }
        }
    }
}
