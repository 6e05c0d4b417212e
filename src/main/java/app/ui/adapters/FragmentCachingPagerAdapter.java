package app.ui.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.u_2;

import com.obrivia.communityconnect.ui.CustomViewPager;

/**
 * Keeps each fragment by position from instantiation until it is destroyed. It also sizes a
 * CustomViewPager to the page in use.
 */
public abstract class FragmentCachingPagerAdapter extends u_2 {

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
    public void a(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass runs, so the cache never holds a destroyed
        // page.
        fragmentCache.remove(position);
        super.a(container, position, object);
    }

    @Override
    public Object g(ViewGroup container, int position) {
        Fragment instantiatedFragment = (Fragment) super.g(container, position);
        fragmentCache.put(position, instantiatedFragment);

        return instantiatedFragment;
    }

    @Override
    public void m(ViewGroup container, int position, Object object) {
        super.m(container, position, object);

        // SIZE THE PAGER TO THE PAGE WHEN THE PAGE CHANGES

        if (position != currentPage) {

            Fragment page = (Fragment) object;

            if (container instanceof CustomViewPager) {
                CustomViewPager pager = (CustomViewPager) container;

                if (page != null && page.Z() != null) {
                    // currentPage is updated only when a sizing view exists, so a later call for
                    // the same position tries again.
                    currentPage = position;
                    pager.setSizingView(page.Z());
                }
            }
        }
    }
}
