/*
 * Renders one page of the featured banner. The arguments carry the whole featured list and this
 * page's position, and the page shows that episode's featured portrait image with a play button. A
 * click picks the stream at that moment and hands it to playback. When there is no stream, it logs
 * an analytics event and shows a not-found message.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.AnalyticsReporter;
import ads.PlaybackUtils;

import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.FeaturedEpisode;
import com.obrivia.communityconnect.utils.GlobalContext;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeaturedBannerItemFragment extends Fragment {

    private FragmentManager fragmentManager;
    private List<FeaturedEpisode> episodes;
    private FeaturedEpisode episode;
    private int position;
    private View itemView;
    private GlobalContext globalContext;
    private AnalyticsReporter analytics;


    private void loadBannerImage(ImageView imageView, String url) {
        Picasso.get()
                .load(url).placeholder(R.drawable.blankimage).error(R.drawable.blankimage)
                .into(imageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        itemView = inflater.inflate(R.layout.fragment_featured_banner_item, null);
        Button playButton = itemView.findViewById(R.id.imageView_round);
        // Clearing the transformation shows the button label as written, without any caps
        // transformation from the theme.
        playButton.setTransformationMethod(null);
        globalContext = (GlobalContext)getActivity().getApplicationContext();
        analytics = globalContext.getTrackerHelper();
        // Inside the banner pager this page is a child fragment, so playback goes to the parent's
        // fragment manager; otherwise the page uses its own.
        fragmentManager = getParentFragment() != null ? getParentFragment().getFragmentManager() : getFragmentManager();

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            episodes = bundle.getParcelableArrayList("featuredEpisodeList");
            // A missing position defaults to 0. It must be a valid index into the list, or the get
            // below throws.
            position = getArguments().getInt("position");
        }

        // Without a list, or with a null entry, the page keeps the blank layout and the button
        // gets no listener.
        if(episodes != null) {
            episode = episodes.get(position);
        }

        Bundle episodeBundle = new Bundle();

        if(episode != null) {
            String imageUrl = PlaybackUtils.selectImage(episode.imageUrls, "PortraitFeatured");

            ImageView bannerItemImageView = itemView.findViewById(R.id.banner_image);
            loadBannerImage(bannerItemImageView, imageUrl);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stream and the landscape image are resolved on each click from the
                    // episode's current lists.
                    String streamUrl = PlaybackUtils.selectStreamUrl(episode.streamingUrls);
                    if (!TextUtils.isEmpty(streamUrl)) {
                        String imageUrl = PlaybackUtils.selectImage(episode.imageUrls, "Landscape");
                        PlaybackUtils.playEpisode(fragmentManager, getActivity(), getContext(), episode.episodeId, episode.title, imageUrl, episode.adTags, streamUrl, episode.episodeType);
                    } else {
                        analytics.trackEvent(this.getClass().getSimpleName(), "Video URL empty", " Video Name : " + episode.title);
                        PlaybackUtils.showToast(getResources().getString(R.string.stream_not_found), getContext());
                    }
                }
            });
        }
        return itemView;

    }
}
