package app.ui.adapters;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.u_2;

import app.ui.FeaturedBannerItemFragment;

import com.obrivia.communityconnect.objects.lankanflix.FeaturedEpisode;

import java.util.ArrayList;
import java.util.List;

public class FeaturedEpisodePagerAdapter extends u_2 {

    private List<FeaturedEpisode> featuredEpisodes;

    public FeaturedEpisodePagerAdapter(FragmentManager fragmentManager, List<FeaturedEpisode> featuredEpisodes) {
        super(fragmentManager);
        this.featuredEpisodes = featuredEpisodes;
    }

    @Override
    public int c() {
        // get item count - equal to number of featuredEpisodes
        return featuredEpisodes.size();
    }

    @Override
    public void i() {
        super.i();
    }

    /**
     * Every position gets a fresh fragment carrying the whole list and its own position, so the
     * fragment picks its item itself. A null list leaves the fragment without arguments.
     */
    @Override
    public Fragment q(int position) {
        Fragment fragment = new FeaturedBannerItemFragment();
        if(featuredEpisodes != null){
            Bundle args = new Bundle();
            args.putInt("position",position);
            // This cast throws ClassCastException unless the list given to the constructor is an
            // ArrayList.
            args.putParcelableArrayList("featuredEpisodeList", (ArrayList<? extends Parcelable>) featuredEpisodes);
            fragment.C1(args);
        }
        return fragment;
    }
}
