/*
 * Shows one episode handed in through the fragment arguments. It fills a data-binding DTO with
 * title and tagline, adding number, duration and date for TV series, then loads the portrait
 * image, wires the play button and lists the episode's playlists. While the page is open it stops
 * every featured banner timer and turns on up-navigation in the toolbar. Scrolling to the bottom
 * asks the episode loader for the next page of playlists, and the loadingMore flag shared by the
 * scroll listener and the loader callbacks allows one request at a time. onCreateView must run
 * before any scroll, since it sets the episode, loader, inflater and list container that the
 * scroll path uses.
 */
package app.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import network.LankanFlixApi;
import ads.AnalyticsReporter;
import ads.PlaybackUtils;
import data.EpisodeLoader;
import bindings.EpisodeDetailBinding;
import listener.PlayClickListener;

import com.obrivia.communityconnect.MainActivity;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.AdTag;
import com.obrivia.communityconnect.objects.lankanflix.Episode;
import com.obrivia.communityconnect.objects.lankanflix.LankanFlixWrapper;
import com.obrivia.communityconnect.objects.lankanflix.Playlist;
import com.obrivia.communityconnect.objects.lankanflix.ui.EpisodeDetailPageDTO;
import com.obrivia.communityconnect.utils.GlobalContext;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EpisodeDetailFragment extends Fragment implements NestedScrollView.OnScrollChangeListener {

    /**
     * Read from the arguments in onCreateView; its playlist list grows in place as further pages
     * arrive.
     */
    private Episode episode;
    private GlobalContext globalContext;
    private AnalyticsReporter analytics;
    private LinearLayout listContainer;
    /**
     * The view whose scroll position onScrollChange measures; this fragment registers itself as
     * its scroll listener.
     */
    public NestedScrollView scrollView;
    /**
     * True while a page request is pending or once paging has ended; false lets the next scroll to
     * the bottom request a page.
     */
    private boolean loadingMore = false;
    private EpisodeLoader episodeRepository;
    /**
     * Kept from onCreateView so the loader callback can rebuild the playlist rows later.
     */
    private LayoutInflater inflater;

    /**
     * Attaches the listener the binding hands to the play control. Playback reads id, title and ad
     * tags from the episode field; the title parameter only labels the analytics event.
     */
    private void setupPlayButton(EpisodeDetailBinding binding, String episodeType, String title, int episodeId, String landscapeImageUrl, String streamUrl, List<AdTag> adTags) {
        binding.setPlayClickListener(new PlayClickListener() {
            @Override
            public void onPlay(View view) {
                // Non-broadcast episodes without a stream only show the message.
                if (TextUtils.isEmpty(streamUrl) && !TextUtils.isEmpty(episodeType) && !episodeType.equalsIgnoreCase("Broadcast")) {
                    PlaybackUtils.showToast(getResources().getString(R.string.stream_not_found), getContext());
                    return;
                }

                // Reached with a stream, or with no stream when the type is null, empty or
                // Broadcast; only that second case is logged before the message is shown.
                if (!TextUtils.isEmpty(streamUrl)) {
                    String imageUrl = PlaybackUtils.selectImage(episode.imageUrls, "Landscape");
                    PlaybackUtils.playEpisode(getFragmentManager(), getActivity(), getContext(), episode.episodeId, episode.title, imageUrl, episode.adTags, streamUrl, episodeType);
                } else {
                    analytics.trackEvent(EpisodeDetailFragment.this.getClass().getSimpleName(), "Video URL empty", " Video Name : " + title);
                    PlaybackUtils.showToast(getResources().getString(R.string.stream_not_found), getContext());
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Turns on the up arrow and sends toolbar navigation clicks to the activity's back
        // handling while this page is shown.
        MainActivity.instance.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.instance.onBackPressed();
            }
        });
        super.onResume();
    }

    private void bindBasicInfo(EpisodeDetailPageDTO dto, String title, String tagline) {
        // Clears the activity title; the heading comes from the DTO in the layout instead.
        getActivity().setTitle("");
        dto.title = title;
        dto.description = tagline;
    }

    private void bindEpisodeInfo(EpisodeDetailPageDTO dto, String title, String tagline, int episodeNumber, String duration, String releaseDate) {
        bindBasicInfo(dto, title, tagline);
        // Checks the field but formats the parameter; the caller passes the same value, so 3 gives
        // "Episode 3". With 0 the label stays unset and onCreateView hides its view.
        if (episode.episodeNumber > 0) {
            dto.episodeNumber = "Episode " + episodeNumber;
        }
        dto.duration = duration;
        dto.releaseDate = releaseDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.inflater = inflater;
        episodeRepository = new EpisodeLoader(getActivity());
        View view;
        EpisodeDetailBinding binding = DataBindingUtil.inflate(this.inflater, R.layout.episode_detail_page, parent, false);
        view = binding.getRoot();
        scrollView = view.findViewById(R.id.scrollView);
        LinearLayout tvSeriesInfo = view.findViewById(R.id.tvseries_info);
        scrollView.setOnScrollChangeListener(this);
        globalContext = (GlobalContext) getActivity().getApplicationContext();
        analytics = globalContext.getTrackerHelper();
        // The arguments must be present; a missing episode key leaves episode null, and the page
        // then shows no details or playlists.
        episode = getArguments().getParcelable("selectedEpisode");
        EpisodeDetailPageDTO dto = new EpisodeDetailPageDTO();

        // Stops each banner's timer so banners do not keep paging behind this page; null entries
        // are skipped.
        for (int i = 0; i < MainMenuFragment.bannerFragments.size(); i++) {
            if (MainMenuFragment.bannerFragments.get(i) != null) {
                MainMenuFragment.bannerFragments.get(i).stopAutoScroll();
            }
        }

        MainActivity.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        if (episode != null) {
            String episodeType = episode.episodeType;
            // Only TV series show the number, duration and date row; any other type, including
            // null, binds title and tagline only.
            if (episodeType != null && episodeType.equalsIgnoreCase("TV Series")) {
                tvSeriesInfo.setVisibility(View.VISIBLE);
                // Nulls become empty strings, so the checks below can hide the view and the DTO
                // still gets a non-null value.
                String duration = episode.duration != null ? episode.duration : "";
                String releaseDate = episode.releaseDate != null ? episode.releaseDate : "";
                if (duration.isEmpty()) {
                    TextView durationView = view.findViewById(R.id.episode_duration);
                    durationView.setVisibility(View.GONE);
                }

                if (releaseDate.isEmpty()) {
                    TextView releaseDateView = view.findViewById(R.id.episode_date);
                    releaseDateView.setVisibility(View.GONE);
                }

                if (episode.episodeNumber == 0) {
                    TextView episodeNumberView = view.findViewById(R.id.episode_number);
                    episodeNumberView.setVisibility(View.GONE);
                }

                bindEpisodeInfo(dto, episode.title, episode.tagline,
                        episode.episodeNumber,
                        duration, releaseDate);
            } else {
                bindBasicInfo(
                        dto, episode.title, episode.tagline);
            }

            binding.setDto(dto);
            String portraitImageUrl = PlaybackUtils.selectImage(episode.imageUrls, "Portrait");
            ImageView img = binding.getRoot().findViewById(R.id.episode_image);

            // The blank drawable shows while the image loads and stays if the load fails.
            Picasso.get()
                    .load(portraitImageUrl).placeholder(R.drawable.blankimage).error(R.drawable.blankimage)
                    .into(img);
            // The stream is chosen once here, and the play listener keeps this value instead of
            // reading it again at click time.
            String streamUrl = PlaybackUtils.selectStreamUrl(episode.streamingUrls);
            String landscapeImageUrl = PlaybackUtils.selectImage(episode.imageUrls, "Landscape");
            setupPlayButton(binding, episode.episodeType, episode.title, episode.episodeId, landscapeImageUrl, streamUrl, episode.adTags);
        }

        listContainer = view.findViewById(R.id.list_view_container);
        if (episode != null) {
            PlaybackUtils.populateEpisodes(episode.playlists, listContainer, this.inflater, getActivity(), getContext(), getFragmentManager(), episode.episodeType);
        }

        return binding.getRoot();
    }


    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollView.getChildCount() > 0) {
            View lastChild = scrollView.getChildAt(scrollView.getChildCount() - 1);
            // Bottom of the last child minus the bottom edge of the visible area, in content
            // coordinates. For example, bottom 2000, height 800 and scrollY 1200 give 0, which
            // counts as reaching the end.
            int distanceToBottom = lastChild.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            if (distanceToBottom <= 0) {
                if (episode.playlists != null && episode.playlists.size() > 0) {
                    int currentPlaylistCount = episode.playlists.size();
                    // Pages hold five playlists, so only a count that is a multiple of five can
                    // have more. With 10 playlists the next page is 3.
                    if (!loadingMore && currentPlaylistCount % 5 <= 0) {
                        int nextPage = (currentPlaylistCount / 5) + 1;
                        Toast.makeText(getActivity(), "Loading...", Toast.LENGTH_SHORT).show();
                        // One page request at a time; its answer decides whether paging goes on.
                        loadingMore = true;
                        episodeRepository.fetchPlaylistPage(episode.episodeId, nextPage, new LankanFlixApi.LankanFlixCallback() {

                            @Override
                            public void onLoaded(LankanFlixWrapper wrapper) {
                                // The fragment may be detached by the time the answer arrives.
                                if (getActivity() == null) return;
                                // The list and its views are changed on the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<Playlist> newPlaylists = wrapper.lankanFlix.playlists;
                                        if (newPlaylists != null && newPlaylists.size() > 0) {
                                            // Appends at the end of the existing list, and the
                                            // whole list then goes to populateEpisodes.
                                            episode.playlists.addAll(episode.playlists.size(), newPlaylists);
                                            PlaybackUtils.populateEpisodes(episode.playlists, listContainer, inflater, getActivity(), getContext(), getFragmentManager(), episode.episodeType);
                                            // A full page of five leaves paging open. A shorter
                                            // page, say 3, sets the flag, and no further request
                                            // is made.
                                            loadingMore = newPlaylists.size() < 5;
                                        } else {
                                            // An empty or missing page ends paging for this
                                            // fragment.
                                            loadingMore = true;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String message) {
                                // A later scroll asks for the page again.
                                loadingMore = false;
                            }
                        });
                    }
                }
            }
        }
    }

}
