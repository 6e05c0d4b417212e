/*
 * AdsVideoPlayer creates one reporter for each playback and registers it as both the metadata
 * listener and a playback listener. Format reports build on a cached Resource, so video and audio
 * details from successive track changes accumulate in one snapshot, which is sent whole to the web
 * player each time. ID3 frames go through a separate, fresh Resource to the metadata sink.
 */
package player.ads;

import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;

import player.core.Playback;

import app.model.ResourceHolder;

import player.events.MetadataListener;
import player.events.PlaybackListener;

import app.hls.MetadataBroadcaster;
import metadata.Resource;
import player.bridge.WebPlayer;
import player.core.MetadataSink;

/**
 * Forwards playback metadata. Id3Frame entries are published as ID3 frames and EventMessage
 * entries go to the cue sink. Selected video and audio format details go to the web player on track changes.
 */
public final class TrackInfoReporter implements MetadataListener, PlaybackListener
{
    // ----------------------------------------------------------------------------------------
    // Class variables
    // ----------------------------------------------------------------------------------------

    /** Interface to Video Source */
    private final Playback playback;

    private final WebPlayer webPlayer;

    private final String providerId;
    private final MetadataSink metadataSink;


    /** The RESOURCE State (Metadata) */
    private Resource metadataState;

    /**
     * Receives the EventMessage entries of each metadata callback in one batch.
     */
    private MetadataBroadcaster cueSink;


    // ----------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------

    public TrackInfoReporter(Playback playback, WebPlayer webPlayer, MetadataSink metadataSink,
                             MetadataBroadcaster cueSink, String providerId)
    {
        this.playback = playback;
        this.webPlayer = webPlayer;
        this.metadataSink = metadataSink;
        this.providerId = providerId;
        this.cueSink = cueSink;
    }


    // ----------------------------------------------------------------------------------------
    // private Methods
    // ----------------------------------------------------------------------------------------

    private Resource.Builder newMetadataBuilder()
    {
        // Starting from the previous snapshot keeps fields from earlier reports, such as video
        // details when audio details are added.
        if (metadataState == null)
        {
            return new Resource.Builder();
        }
        else
        {
            return new Resource.Builder(metadataState);
        }
    }

    private void applyMetadata(Resource.Builder builder)
    {
        // Each call replaces the snapshot and sends the full state, not only the fields just set.
        metadataState = builder.build();
        webPlayer.onMetadata(providerId, metadataState.toString());
    }

    @Override
    public final void onMetadata(Metadata metadata)
    {
        // Null or empty metadata is ignored.
        if (metadata == null || metadata.length() == 0)
        {
            return;
        }

        List<Id3Frame> id3Frames = new ArrayList<>();
        List<EventMessage> cues = new ArrayList<>();

        for (int i = 0; i < metadata.length(); i++)
        {
            Metadata.Entry entry = metadata.get(i);
            // Entries of any other type are dropped.
            if (entry instanceof Id3Frame)
            {
                id3Frames.add((Id3Frame) entry);
            }
            else if (entry instanceof EventMessage)
            {
                cues.add((EventMessage) entry);
            }
        }

        // Cues are dispatched before ID3 frames.
        if (cues.size() > 0)
        {
            cueSink.dispatchMetadata(cues);
        }

        if (id3Frames.size() > 0)
        {
            // ID3 frames use a fresh builder, so they never carry the cached format fields and
            // leave metadataState unchanged.
            Resource.Builder builder = new Resource.Builder().id3Frames(id3Frames);
            metadataSink.publish(new ResourceHolder(builder.build()));
        }
    }

    /**
     * No-op; this reporter reacts only to metadata and track changes.
     */
    @Override
    public final void onPlayerError(Exception error)
    {

    }

    @Override
    public final void onVideoSizeChanged(int width, int height, int rotation, float ratio)
    {
    }

    @Override
    public final void onTracksChanged()
    {
        // Report the selected video format when several are available
        List<Format> videoFormats = playback.getRendererTracks(0);
        int selectedVideo = playback.getSelectedTrack(0);
        // A single video format is never reported, and neither is a selected index below 0.
        if (videoFormats.size() > 1 && selectedVideo >= 0)
        {
            Format vidFormat = videoFormats.get(selectedVideo);
            // Video is applied before audio, so when both report, the audio snapshot also holds
            // the new video fields.
            applyMetadata(newMetadataBuilder().videoBitrate(vidFormat.bitrate)
                    .frameRate(vidFormat.frameRate)
                    .height(vidFormat.height)
                    .width(vidFormat.width)
                    .videoId(vidFormat.id)
                    .videoMimeType(vidFormat.sampleMimeType));
        }

        // Report the selected audio format when several are available
        List<Format> audioFormats = playback.getRendererTracks(1);
        int selectedAudio = playback.getSelectedTrack(1);
        // Audio details are reported only with more than one audio format and a selected one.
        if (audioFormats.size() > 1 && selectedAudio >= 0)
        {
            Format audioFormat = audioFormats.get(selectedAudio);
            applyMetadata(newMetadataBuilder().audioChannels(audioFormat.channelCount)
                    .audioSampleRate(audioFormat.sampleRate)
                    .audioBitrate(audioFormat.bitrate)
                    .audioLanguage(audioFormat.language)
                    .audioMimeType(audioFormat.sampleMimeType));
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
    }
}
