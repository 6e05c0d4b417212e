/*
 * Plays one video stream with JW Player, adding ad breaks, a cast button and watch-time analytics.
 * onCreate reads the stream address, ad tags and episode data from Intent extras, registers this
 * activity for player events, starts playVideo when an address is present and then adds the cast
 * button. playVideo builds a one-item playlist and picks IMA or VAST advertising from the first ad
 * tag's type; onError may call it again to reload at the current position. Lifecycle and pause
 * callbacks add wall-clock segments that start at playStartMillis into accumulatedWatchMillis,
 * which onDestroy reports with the last position.
 */
package com.obrivia.communityconnect.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;

import ads.AnalyticsReporter;
import ads.InMobiUrlBuilder;
import ads.PlaybackUtils;
import ads.SpotXTagBuilder;
import ads.VastUrlBuilder;

import app.ui.KeepScreenOnListener;

import com.obrivia.communityconnect.MainActivity;
import com.obrivia.communityconnect.objects.lankanflix.AdTag;
import com.obrivia.communityconnect.objects.lankanflix.Episode;
import com.obrivia.communityconnect.objects.lankanflix.FeaturedEpisode;
import com.obrivia.communityconnect.utils.GlobalContext;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.longtailvideo.jwplayer.JWPlayerView;

import ads.model.AdBreak;
import ads.model.AdSource;
import ads.model.ImaAdSource;

import app.media.Owner;

import config.PlayerConfig;

import playlist.Segment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.model.BooleanPayload;
import app.model.EmptyPayload;
import app.model.ErrorPayload;
import app.model.NamedEndpoints;
import app.model.NamedRangePayload;
import app.model.SourcedLabelPayload;
import app.model.TitledPayload;
import app.model.TripleRef;
import app.model.ValueHolder;

import app.listeners.BufferListener;
import app.listeners.CastListener;
import app.listeners.CompleteListener;
import app.listeners.ErrorListener;
import app.listeners.FullscreenListener;
import app.listeners.PauseListener;
import app.listeners.PlayListener;
import app.listeners.PlaybackStartListener;
import app.listeners.SeekListener;
import app.listeners.TimeListener;

public class ActivityTVPlayer extends AppCompatActivity implements PauseListener, PlayListener, ErrorListener, CastListener, CompleteListener, BufferListener,
        SeekListener, TimeListener, FullscreenListener, PlaybackStartListener {
    private JWPlayerView playerView;
    private Date lastTickTime;
    /**
     * Static, so it is shared by every instance and overwritten by each onCreate;
     * buildVideoPlaylistItem reads it on every playVideo.
     */
    private static String streamingUrl = "";
    /**
     * Comes from the adTags extra and may be null; buildImaAdsRequest rewrites each element's type
     * to IMA.
     */
    private List<AdTag> adTags;
    private String videoAspectRatio;
    private String episodeType;
    private GlobalContext applicationContext;
    /**
     * onError reloads only while this is 0 and never resets it, so at most one 404 reload happens
     * per activity.
     */
    private int refreshRetryCount = 0;
    private int episodeId = 0;
    final private int updateIntervalMs = 1000;
    private AnalyticsReporter analytics;
    private InMobiUrlBuilder inMobiHelper;
    private String pendingTitle = "";
    /**
     * Set by useHttpsUrl on every playVideo. onError treats a non-empty value as a stream already
     * tried.
     */
    private String secureStreamUrl = "";
    private List<Episode> episodes;
    private List<FeaturedEpisode> featuredEpisodes;
    private MediaRouteButton castButton;
    /**
     * Last player position captured by accumulateWatchTime; onDestroy reports only when it is
     * above 1 second.
     */
    private double playbackPosition = 0; // seconds
    private long playStartMillis = 0; // time stamp
    private long accumulatedWatchMillis = 0; // milliseconds


    private void showComingSoonDialog(){
        showDialog("Coming Soon", "This movie is coming soon to your region. To advertise in this movie and others, send email to sales@mail.example", true);
    }

    private String useHttpsUrl(String sourceUrl){
        secureStreamUrl = sourceUrl;
        if (sourceUrl.startsWith("http://")) {
            secureStreamUrl = sourceUrl.replaceFirst("http://", "https://");
        }
        return  secureStreamUrl;
    }

    /**
     * Builds a one-button alert; when finishOnClose is true, pressing OK also closes the player,
     * as the coming-soon dialog does.
     */
    private void showDialog(String title, String message, final Boolean finishOnClose){
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTVPlayer.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(com.obrivia.communityconnect.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (finishOnClose) ActivityTVPlayer.this.finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads the external-route drawable from the MediaRouter theme, tints it with the app color,
     * copies the button's current drawable state so it shows the matching frame, and installs it
     * as the remote indicator. A null button is ignored.
     */
    private void styleCastButton(MediaRouteButton mediaRouteButton) {

        if (mediaRouteButton == null) return;

        int style = com.obrivia.communityconnect.R.style.Theme_MediaRouter;
        ContextThemeWrapper castContext = new ContextThemeWrapper(this, style);
        TypedArray styledAttributes = castContext.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, com.obrivia.communityconnect.R.attr.mediaRouteButtonStyle, 0);
        Drawable mediaRouteDrawable = styledAttributes.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        styledAttributes.recycle();
        DrawableCompat.setTint(mediaRouteDrawable, ContextCompat.getColor(this, com.obrivia.communityconnect.R.color.cast_expanded_controller_loading_indicator_color));
        mediaRouteDrawable.setState(mediaRouteButton.getDrawableState());
        mediaRouteButton.setRemoteIndicatorDrawable(mediaRouteDrawable);
    }

    /**
     * Needs playerView set, since the button becomes its child. It starts invisible until onCast
     * reports availability.
     */
    private void addCastButton()
    {
        castButton = new MediaRouteButton(this);
        CastButtonFactory.setUpMediaRouteButton(this, castButton);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pins the button to the top corner on the end side, which follows the layout direction.
        lp.gravity = Gravity.TOP | Gravity.END;
        castButton.setLayoutParams(lp);
        castButton.setVisibility(View.INVISIBLE);
        styleCastButton(castButton);
        playerView.addView(castButton);
    }

    /**
     * Returns the first tag's type, or an empty string when there are no tags, which sends
     * playVideo down the VAST branch.
     */
    private String getFirstAdTagType(){
        if (adTags != null && !adTags.isEmpty()) return adTags.get(0).type;
        else return "";
    }

    /**
     * Returns null when adTags is null, otherwise a list that may be empty. Each tag becomes a
     * VAST-owned break at its offset, using its url unless the type, compared case-insensitively,
     * is SPOTX or INMOBI, in which case the url is generated; tags ending with a null or empty url
     * are dropped.
     */
    private LinkedList<AdBreak> buildVastAdTags(){

        LinkedList<AdBreak> vastAdTags = null;

        if (adTags != null) {
            vastAdTags = new LinkedList<AdBreak>();

            for (AdTag adTag: adTags){

                Owner owner = Owner.VAST;
                String url = adTag.url;
                if (adTag.type.toUpperCase().equals("SPOTX")) url = resolveSpotxUrl(adTag.channelId, adTag.maxPods, adTag.podDuration, adTag.skipDelay);
                if (adTag.type.toUpperCase().equals("INMOBI")) url = inMobiHelper.buildUrl();
                if (url != null && !url.isEmpty()) vastAdTags.add(new AdBreak(adTag.offset, owner, url));
            }
        }

        return  vastAdTags;
    }

    // Pass Ad information to JW Player
    private ImaAdSource buildImaAdsRequest(){
        // True unless the type is BROADCAST in any letter case; a null type counts as not VOD, so
        // VastUrlBuilder gets true for its last argument.
        Boolean isVodStream = this.episodeType != null && !this.episodeType.toUpperCase().equals("BROADCAST");
        LinkedList<AdBreak> vastAdTags = null;

        if (adTags != null) {
            vastAdTags = new LinkedList<AdBreak>();
            // Pod positions count from 1 in list order, so three tags get positions 1, 2 and 3.
            int podPosition = 1;
            for (AdTag adTag : adTags){
                // Every ad tag is played through IMA here
                adTag.type = "IMA";
                if ("IMA".toUpperCase().equals("IMA")){
                    // A null tagUrl is sent as an empty string.
                    String url =  new VastUrlBuilder().buildUrl(adTag.tagUrl != null ? adTag.tagUrl : "", podPosition, adTag.maxPods, adTag.podDuration, !isVodStream);
                    Map<String,String> map = new HashMap<>();
                    // Each break carries the Intent title extra as the videotitle custom
                    // parameter.
                    map.put("videotitle", getIntent().getStringExtra("title"));
                    AdBreak adBreak = new AdBreak.Builder().tag(url).offset(adTag.offset + ":000").customParams(map).build();
                    vastAdTags.add(adBreak);
                    podPosition++;
                }
            }
        }

        // No tags, or none built, returns null so playVideo leaves advertising unset.
        if (vastAdTags != null && !vastAdTags.isEmpty()){
            ImaSdkSettings settings = ImaSdkFactory.getInstance().createImaSdkSettings();
            // Ad breaks start on their own at their offsets.
            settings.setAutoPlayAdBreaks(true);
            return new ImaAdSource(vastAdTags, settings);
        } else return null;
    }

    /**
     * Builds the single playlist entry from the static streamingUrl, upgraded by useHttpsUrl,
     * which also sets secureStreamUrl as a side effect; title and image come from Intent extras,
     * and the image is set only when present.
     */
    private Segment buildVideoPlaylistItem(){
        String streamUrl = useHttpsUrl(ActivityTVPlayer.streamingUrl);
        Segment playlistItem = new Segment(streamUrl);
        String episodeName = this.getIntent().getStringExtra("title");
        String imageUrl = this.getIntent().getStringExtra("imageUrl");
        playlistItem.setTitle(episodeName);
        if (imageUrl != null) playlistItem.setImage(imageUrl);
        return playlistItem;
    }

    private String resolveSpotxUrl(String channelId, int maxPods, int podDuration, int adSkipDelay){
        // Re-reads the application context on each call before handing it to the SpotX builder.
        applicationContext = (GlobalContext) getApplicationContext();
        return SpotXTagBuilder.getInstance().buildTagUrl(this, applicationContext, this.videoAspectRatio, channelId, maxPods, podDuration, adSkipDelay);
    }

    // To prevent repeated requests
    private long secondsSinceLastTick(){
        Date tickTime = new Date(System.currentTimeMillis());
        // The first call returns 5 so the >= 5 check in onError passes on the first error.
        long secondsSinceLastTick = 5;
        if (lastTickTime != null) {
            long tickDiff = Math.abs(tickTime.getTime() - lastTickTime.getTime());
            secondsSinceLastTick = tickDiff / 1000;
        }
        lastTickTime = tickTime;
        return secondsSinceLastTick;
    }

    /**
     * Sets up the player with a one-item playlist and either IMA/DAI or VAST ads, then seeks and
     * plays. On a refresh it reads the current position before setup replaces the config, e.g. an
     * error at 125.4 s reloads and seeks to 125.4; a fresh start seeks to 0.
     */
    private void playVideo(boolean isRefresh){
        double refreshPosition = isRefresh ? playerView.getPosition() : 0;
        Segment playlistItem = this.buildVideoPlaylistItem();
        List<Segment> playlist = new ArrayList<>();
        playlist.add(playlistItem);

        PlayerConfig.Builder builder =  new PlayerConfig.Builder()
                .stretching("uniform")
                .playlist(playlist);

        // Use IMA / DAI or Vast
        String firstAdTagType  = getFirstAdTagType();
        // Only the first tag's type chooses the path; when it is IMA or DAI, every tag is sent
        // through buildImaAdsRequest whatever its own type.
        if (firstAdTagType.equalsIgnoreCase("IMA") || firstAdTagType.equalsIgnoreCase("DAI"))
        {
            ImaAdSource imaAdsConfig = buildImaAdsRequest();
            if (imaAdsConfig != null) builder.advertising(imaAdsConfig);
        }
        else
        {
            LinkedList<AdBreak> vastAdTags = buildVastAdTags();
            if (vastAdTags != null && vastAdTags.size() > 0)
                builder.advertising(new AdSource(Owner.VAST, vastAdTags));
        }

        playerView.setup(builder.build());

        // Resume playback for refreshed stream
        playerView.seek(refreshPosition);
        // Restarts the watch-time segment; time since the previous start that no
        // accumulateWatchTime call has added is not counted.
        playStartMillis = System.currentTimeMillis();
        playerView.play();

        analytics.trackEvent("Activity TVPlayer", "Play Video", "Episode : " + playlistItem.getTitle());
    }

    @Override
    public void onPause(TripleRef payload) {
        // Adds time since playStartMillis to the total; the next segment starts here.
        accumulateWatchTime();
    }

    @Override
    public void onComplete(EmptyPayload payload) {
    }

    @Override
    public void onBuffer(TitledPayload payload) {
    }

    @Override
    public void onSeek(SourcedLabelPayload payload) {
    }

    @Override
    public void onTime(NamedRangePayload payload) {

    }

    @Override
    public void onError(ErrorPayload payload) {

        String error = payload.getMessage();

        // A 403 anywhere in the message shows the coming-soon dialog, which closes the player on
        // OK.
        if (error.contains("403")) showComingSoonDialog();
        else if (error.contains("404")) {
            // The first 404 shows a toast and loads the stream again; a second one closes the
            // player.
            if (refreshRetryCount == 0) {
                Toast.makeText(getApplicationContext(), com.obrivia.communityconnect.R.string.refreshing, Toast.LENGTH_SHORT).show();
                refreshRetryCount += 1;
                playVideo(true);
            }  else {
                // Decrements the shared back-stack counter before finishing, as onBackPressed
                // does.
                MainActivity.backStackDepth --;
                ActivityTVPlayer.this.finish();
            }
        }
        else
        {
            // For any other error, a stream address recorded by useHttpsUrl is logged and the
            // coming-soon dialog ends the player; without one, the player reloads if at least 5
            // seconds passed since the last check and finishes otherwise.
            if (!secureStreamUrl.isEmpty()) {
                PlaybackUtils.logUrl(secureStreamUrl);
                showComingSoonDialog();
                return;
            } else if (this.secondsSinceLastTick() >= 5){ // Avoid repeat attempts immediately after last attempt
                Toast.makeText(ActivityTVPlayer.this, com.obrivia.communityconnect.R.string.loading, Toast.LENGTH_SHORT).show();
                playVideo(true);

            } else this.finish();
        }
    }

    @Override
    public void onFullscreen(NamedEndpoints payload) {

    }

    @Override
    public void onPlay(ValueHolder payload) {
        // Starting playback opens a new segment, so time spent paused after a pause was
        // accumulated is not added.
        playStartMillis = System.currentTimeMillis();
    }

    @Override
    public void onCast(BooleanPayload payload) {
        // Cast events that arrive before addCastButton has run in onCreate are ignored.
        if (castButton != null) {
            if (payload.getFlag()) {
                castButton.setVisibility(View.VISIBLE);
            } else {
                castButton.setVisibility(View.INVISIBLE);
        }}

    }

    /**
     * Adds wall-clock time since playStartMillis, moves the segment start to now and stores the
     * position that onDestroy reports.
     * Does nothing before playerView is set.
     */
    private void accumulateWatchTime(){
        if (playerView != null) {
            playbackPosition = playerView.getPosition();
            long tickStopMillis = System.currentTimeMillis();
            // Example: playStartMillis 10,000 and now 40,000 add 30,000 ms; an immediate second
            // call adds about 0 because the start moved to now.
            long tickDuration = tickStopMillis - playStartMillis;
            accumulatedWatchMillis += tickDuration;
            playStartMillis = tickStopMillis;
        }
    }

    @Override
    public void onPlaybackStart(ValueHolder payload) {
    }

    @Override
    public void onBackPressed() {
        // Captures the last segment before the activity starts closing.
        accumulateWatchTime();
        super.onBackPressed();
        MainActivity.backStackDepth --;
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape enters fullscreen; any other orientation leaves it.
        boolean fullScreenMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        playerView.setFullscreen(fullScreenMode, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Block screenshots and screen recording of the player
        int flags = WindowManager.LayoutParams.FLAG_SECURE;
        getWindow().setFlags(flags, flags);

        setContentView(com.obrivia.communityconnect.R.layout.activity_tv_player_fragment);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        applicationContext = (GlobalContext) getApplicationContext();
        analytics = applicationContext.getTrackerHelper();

        // Extras may be missing: episodeId defaults to 0 and the lists and strings can be null,
        // which the ad builders and the empty check below allow for.
        episodeId = getIntent().getIntExtra("episodeId",0);
        streamingUrl = getIntent().getStringExtra("streamingUrl");
        adTags = getIntent().getParcelableArrayListExtra("adTags");
        videoAspectRatio = getIntent().getStringExtra("videoAspectRatio");
        episodes = getIntent().getParcelableArrayListExtra("episodes");
        featuredEpisodes = getIntent().getParcelableArrayListExtra("featuredEpisodes");
        episodeType = getIntent().getStringExtra("episodeType");
        inMobiHelper = new InMobiUrlBuilder(this.getApplicationContext());


        playerView = findViewById(com.obrivia.communityconnect.R.id.tvPlayerFragment);

        // Each registration routes that player event to the matching override in this class.
        playerView.addOnPauseListener(this);
        playerView.addOnPlayListener(this);
        playerView.addOnErrorListener(this);
        playerView.addOnCastListener(this);
        playerView.addOnCompleteListener(this);
        playerView.addOnBufferListener(this);
        playerView.addOnSeekListener(this);
        playerView.addOnTimeListener(this);
        playerView.addOnFullscreenListener(this);
        playerView.addOnPlaybackStartListener(this);

        playerView.setWindowOpenHandler(new JWPlayerView.WindowOpenHandler() {
            @Override
            public void onWindowOpen(final String s) {
                // It is acceptable to ignore web window click events
                return;
            }
        });

        // Created with the player view and window and not kept in a field.
        new KeepScreenOnListener(playerView, getWindow());

         // Without a stream address the player is never set up, so no ads or playback start and
         // secureStreamUrl stays empty.
         if (streamingUrl != null && !streamingUrl.isEmpty()) playVideo(false);

         // Runs after playVideo; castButton is null on a fresh create, so the button is added once
         // per instance.
         if (castButton == null) addCastButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports only with a non-empty title, an analytics helper and a position over 1 second;
        // the label carries whole seconds and the value the accumulated milliseconds, e.g. 125.7 s
        // and 95,000 ms give Duration_125 with value 95000.
        String episodeName = getIntent() != null ? getIntent().getStringExtra("title") : "";
        playerView.onDestroy();
        if (!episodeName.isEmpty() && analytics != null && playbackPosition > 1) analytics.trackEventWithValue("Watch duraton", episodeName, "Duration_" + (int)playbackPosition, this.accumulatedWatchMillis);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit fullscreen when the user pressed the Back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && playerView.getFullscreen()) {
            playerView.setFullscreen(false, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.onPause();

        // Closes the current segment when the activity leaves the foreground.
        accumulateWatchTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens a new segment so time spent in the background is not counted.
        playStartMillis = System.currentTimeMillis();
        playerView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerView.onStart();
        playStartMillis = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerView.onStop();

        // After onPause has already accumulated, this adds only the time between the two calls.
        accumulateWatchTime();
    }

    @Override
    protected void onUserLeaveHint() {
        // Also accumulates when the user leaves through Home or a similar action, ahead of
        // onPause.
        accumulateWatchTime();
    }

}
