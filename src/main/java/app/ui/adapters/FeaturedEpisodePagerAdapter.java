/*
 * Feeds a view pager with one banner fragment per featured episode. Each fragment gets the whole
 * episode list plus its own position as arguments. A null list yields zero pages.
 */
package app.ui.adapters;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.FeaturedBannerItemFragment;

import com.obrivia.communityconnect.objects.lankanflix.FeaturedEpisode;

import java.util.ArrayList;
import java.util.List;

public class FeaturedEpisodePagerAdapter extends FragmentStatePagerAdapter {

    private List<FeaturedEpisode> featuredEpisodes;

    public FeaturedEpisodePagerAdapter(FragmentManager fragmentManager, List<FeaturedEpisode> featuredEpisodes) {
        super(fragmentManager);
        this.featuredEpisodes = featuredEpisodes;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of featuredEpisodes
        return featuredEpisodes == null ? 0 : featuredEpisodes.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new FeaturedBannerItemFragment();
        // When the list is null, the fragment is returned without any arguments.
        if(featuredEpisodes != null){
            Bundle args = new Bundle();
            args.putInt("position",position);
            // The list must really be an ArrayList of Parcelable items, or this cast throws at
            // runtime.
            args.putParcelableArrayList("featuredEpisodeList", (ArrayList<? extends Parcelable>) featuredEpisodes);
            fragment.setArguments(args);
        }
        return fragment;
    }
}
