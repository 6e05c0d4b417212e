/*
 * Shows featured episodes from the arguments in a ViewPager and advances it on a timer. A Timer
 * thread fires every 2.5 seconds and posts a step to a Handler on the thread that started it. The
 * step selects currentPage, then moves it on, wrapping to 0 after the last page. Swipes update
 * currentPage through the page listener, so the timer carries on from the page the user chose. The
 * timer lives with the view, and stopAutoScroll, which other fragments also call, cancels it.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ads.DepthPageTransformer;
import app.ui.adapters.FeaturedEpisodePagerAdapter;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.FeaturedEpisode;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeaturedBannerFragment extends Fragment {

    private ViewPager mPager;
    private List<FeaturedEpisode> featuredEpisodes;
    /**
     * Created by startAutoScroll; until then it is null, and stopAutoScroll does nothing.
     */
    private Timer autoScrollTimer;
    private int currentPage = 0;

    public static String dataBundleKey = "dataBundle";

    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            // cancel stops future runs; purge drops the cancelled tasks from the timer's queue.
            autoScrollTimer.purge();
        }
    }

    public void startAutoScroll() {
        // The Handler is bound to the calling thread's looper. showNextPage runs there, not on the
        // timer's thread.
        final Handler handler = new Handler();
        final Runnable showNextPage = new Runnable() {
            public void run() {

                // With 3 episodes the pager shows 0, 1 and 2; currentPage then reaches 3 and is
                // reset to 0.
                if (featuredEpisodes != null && currentPage == featuredEpisodes.size()) {
                    currentPage = 0;
                }

                if (mPager != null) {
                    mPager.setCurrentItem(currentPage, true);
                    currentPage++;
                }
            }
        };

        autoScrollTimer = new Timer();//This will create a new Thread
        autoScrollTimer.schedule(new TimerTask() { //task to be scheduled
            @Override
            public void run() {
                handler.post(showNextPage);
            }
        }, 100, 2500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_featured_banner, null);

        // Without arguments the pager is never set up and no timer starts.
        if (getArguments() == null) return v;

        featuredEpisodes = getArguments().getParcelableArrayList(dataBundleKey);
        mPager = v.findViewById(R.id.featured_banner_slider);
        mPager.setPageTransformer(false, new DepthPageTransformer());
        PagerAdapter adapter = new FeaturedEpisodePagerAdapter(getFragmentManager(), featuredEpisodes);
        mPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Also called when the timer step itself changes page; it stores the same value
                // before the step increments it.
                currentPage = position;

            }
        });

        startAutoScroll();
        return v;
    }

    @Override
    public void onDestroyView() {
        // The timer posts to this view's pager: it ends with the view; a new view starts its own.
        stopAutoScroll();
        super.onDestroyView();
    }

}
