package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import network.LankanFlixApi;

import ads.PlaybackUtils;
import ads.RoundedCornersTransformation;

import app.ui.EpisodeDetailFragment;

import com.obrivia.communityconnect.MainActivity;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.Episode;
import com.obrivia.communityconnect.objects.lankanflix.LankanFlixWrapper;
import com.obrivia.communityconnect.objects.lankanflix.Playlist;
import com.squareup.picasso.Picasso;

import data.EpisodeLoader;

import java.util.List;

public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.EpisodeViewHolder>
		implements View.OnClickListener {

	/**
	 * Variable to store episode list data
	 */
	private Playlist playlist;

	/**
	 * Reference to the current activity
	 */
	private Activity activity;

	/**
	 * Reference to application context
	 */
	private Context context;

	/**
	 * The recycler view whose scrolling triggers loading more episodes
	 */
	private RecyclerView recyclerView;

	/**
	 * Reference to the page fragment manager
	 */
	private FragmentManager fragmentManager;

	/**
	 * Flag to keep track of end of list reached status. This is used to
	 * prevent further progressive loading of episodes when the end has been
	 * reached
	 */
	private boolean endOfListReached = false;

	/**
	 * Set while a page request is pending, so the list asks for each page once
	 */
	private boolean loadingPage = false;

	private String sectionTitle;

	/**
	 * The content type of the listed items
	 */
	private String contentType;

	/**
	 * recyclerView and playlist.episodes must be non-null, since both are used without checks. The
	 * scroll listener is registered here, once per adapter.
	 */
	public EpisodeListAdapter( Activity activity,
						Context context,
						final Playlist playlist,
						FragmentManager fragmentManager,
						RecyclerView recyclerView,
						String sectionTitle,
						String contentType ) {
		
		this.activity = activity;
		this.context = context;
		this.recyclerView = recyclerView;
		this.playlist = playlist;
		this.fragmentManager = fragmentManager;
		this.sectionTitle = sectionTitle;
		this.contentType = contentType;

		// Paging is driven by scrolling. A request goes out only when the list cannot scroll
		// further right and scrolling has come to rest.
		this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

				super.onScrollStateChanged(recyclerView, newState);
				// Check the scroll state
				if (!recyclerView.canScrollHorizontally(1)) {
					if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
						// We have reached the end of the list - we can load
						// more episodes

						// Initializing variables for finding the last
						// retrieved page
						int episodeCount = playlist.episodes.size();

						// We do not need to load more items  - therefore just return from here
						if( endOfListReached ){
							// Set once a short or empty page arrives, so no further requests
							// follow.
							return;
						}
						if( loadingPage ){
							return;
						}

						// Check whether episodes count is a multiple of 10
						if( episodeCount%10 <= 0 ){
							// For example, 20 episodes gives page 3, and 0 episodes gives page 1.
							int pageNumber = (episodeCount/10)+1;

							loadMoreEpisodes( pageNumber );
						}
					}
				}
			}
		});
	}

	/**
	 * Shows the given fragment in the main content frame
	 */
	private void showFragment( Fragment f ){
		// The transaction goes on the back stack under "main", so Back returns to the previous
		// content.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		MainActivity.hideMainFragment(transaction,fragmentManager);

		// this is a sub menu content fragment
		transaction.add(R.id.main_content_frame, f,"submenucontent");
		transaction.addToBackStack("main");
		transaction.commit();
	}

	/**
	 * Errors are ignored, so endOfListReached keeps its value and a later scroll can retry the
	 * same page. The toast is cancelled only when episodes arrive.
	 */
	private void loadMoreEpisodes( int pageNumber ){
		EpisodeLoader episodeLoader = new EpisodeLoader(activity);

		Toast loadingToast = Toast.makeText(activity, "Loading..." , Toast.LENGTH_SHORT);
		loadingToast.show();

		loadingPage = true;
		episodeLoader.loadEpisodes(playlist.id, pageNumber, new LankanFlixApi.LankanFlixCallback() {
			@Override
			public void onFailed(String result) {
				loadingPage = false;
			}

			@Override
			public void onLoaded(final LankanFlixWrapper wrapper) {

				// The list changes and the adapter is notified on the UI thread, where
				// RecyclerView reads its data.
				activity.runOnUiThread(new Runnable(){
					public void run(){

						List<Episode> loadedEpisodes = wrapper.lankanFlix.episodes;
						loadingPage = false;

						// A short or empty page means there are no more episodes in this category
						endOfListReached = loadedEpisodes == null || loadedEpisodes.size() == 0 || loadedEpisodes.size() < 10;

						if( loadedEpisodes != null ){
							if(loadedEpisodes.size() > 0){
								// New episodes go at the end, so existing positions and the tags
								// holding them stay valid.
								playlist.episodes.addAll(playlist.episodes.size(), loadedEpisodes);
								EpisodeListAdapter.this.notifyDataSetChanged();
								loadingToast.cancel();
							}
						}
					}
				});
			}
		});
	}

	class EpisodeViewHolder extends RecyclerView.ViewHolder {
		// The image view to hold the image
		ImageView thumbnail;
		// The episode number info
		TextView episodeNumberText;

		/**
		 * Keeping track of the current position
		 */
		int position = RecyclerView.NO_POSITION;

		public EpisodeViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.item_image);
			episodeNumberText = itemView.findViewById(R.id.episodeNumberText);

			position = getAdapterPosition();
		}
	}

	/**
	 * --------------------
	 * RecyclerView Methods
	 * --------------------
	 */

	/**
	 * Method onBindViewHolder(n) provides actual renderers (that take data and show info)
	 * @param holder the episode view holder to populate
	 * @param position the position number of the item in the list
	 */
	@Override
	public void onBindViewHolder(EpisodeViewHolder holder, int position) {

		// Use the provided View Holder on the onCreateViewHolder method to populate the
		// current row on the RecyclerView
		Episode episode = playlist.episodes.get(position);

		// The list uses the portrait image; playback uses the landscape one.
		String imageUrl = PlaybackUtils.selectImage(episode.imageUrls, "Portrait");

		// Update the position tag on the thumbnail view
		holder.thumbnail.setTag(position);

		Picasso.get().load( imageUrl )
				.placeholder(R.drawable.blankimage)
				.error(R.drawable.blankimage)
				.transform(new RoundedCornersTransformation( 9,2 ) )
				.into(holder.thumbnail);

		// The following section is for when we are listing a tv series
		// we must display the episode number on top of the episode image
		holder.episodeNumberText.setVisibility(View.GONE);

		if( contentType != null && contentType.equalsIgnoreCase("TV Series") ) {

			// Only positive episode numbers are shown.
			if( episode.episodeNumber > 0 ){
				holder.episodeNumberText.setVisibility(View.VISIBLE);
				holder.episodeNumberText.setText(String.valueOf(episode.episodeNumber));
			}

		}
	}

	/**
	 * Creates the view holder for a list item
	 */
	@Override
	public EpisodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		View itemView = LayoutInflater.
				from(viewGroup.getContext()).
				inflate( R.layout.list_item,
						viewGroup, false);

		EpisodeViewHolder vh = new EpisodeViewHolder(itemView);

		// on item click handler
		vh.thumbnail.setOnClickListener(this);

		return vh;
	}

	/**
	 * Method getItemCount() provides size of our data set to size recycler view
	 */
	@Override
	public int getItemCount(){
		return playlist.episodes.size();
	}

	public void onClick(View v) {
		Toast loadingToast = Toast.makeText(activity, "Loading..." , Toast.LENGTH_SHORT);
		loadingToast.show();

		int position = (Integer) v.getTag();

		Episode currentEpisode = playlist.episodes.get(position);

		// Here we grab the episode
		EpisodeLoader episodeRepository = new EpisodeLoader(activity);
		episodeRepository.loadEpisode(currentEpisode.episodeId, new LankanFlixApi.LankanFlixCallback() {
			@Override
			public void onFailed(String result) {
				activity.runOnUiThread(() -> PlaybackUtils.showToast(activity.getString(R.string.service_error), activity));
			}

			@Override
			public void onLoaded(final LankanFlixWrapper wrapper) {
				activity.runOnUiThread(new Runnable(){
					public void run(){

						Episode loadedEpisode = wrapper.lankanFlix.episode;

						// For a tv series, the episode is played directly
						if( contentType!= null && contentType.equalsIgnoreCase("TV Series")){
							// Get stream link
							String streamUrl = PlaybackUtils.selectStreamUrl(loadedEpisode.streamingUrls);
							// TextUtils.isEmpty also covers null, so a missing stream shows the
							// message instead of playing.
							if( !TextUtils.isEmpty(streamUrl) ){
								// Get thumbnail
								String imageUrl = PlaybackUtils.selectImage(loadedEpisode.imageUrls, "Landscape");

								// Play
								PlaybackUtils.playEpisode(fragmentManager, activity, context, loadedEpisode.episodeId,
										loadedEpisode.title, imageUrl, loadedEpisode.adTags, streamUrl, loadedEpisode.episodeType);
							}else{
								PlaybackUtils.showMessage("Stream not found. Please try again later...", context);
							}
						}else{
							// Attach the current list to the episode only if this is not a series

							if( loadedEpisode.episodeType == null || (loadedEpisode.episodeType != null && !loadedEpisode.episodeType.equalsIgnoreCase("TV Series")) ){
								// The current playlist is attached unless the loaded episode is
								// itself a series.
								loadedEpisode.playlists.add(playlist);
							}

							// Initialize the fragment that represents the context of the selected episode that the user
							// wishes to watch.
							// The fragment gets initialized with the episode detail data from the above block.
							Fragment fragment = new EpisodeDetailFragment();
							Bundle args = new Bundle();
							// Pass the selected episode to the detail fragment
							args.putParcelable("selectedEpisode",loadedEpisode);
							fragment.setArguments(args);
							// Closing loading notification
							loadingToast.cancel();
							// The fragment manager will handle the setup of the fragment container
							showFragment(fragment);
						}
					}
				});
			}
		});
	}


}
