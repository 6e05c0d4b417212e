package player.ads;

import java.util.ArrayList;
import java.util.List;

import m3.i_2;

import player.core.Playback;

import app.model.ResourceHolder;

import t2.y_2;

import player.events.MetadataListener;
import player.events.PlaybackListener;

import app.hls.MetadataBroadcaster;
import metadata.Resource;
import player.bridge.WebPlayer;
import player.core.MetadataSink;

/**
 * Forwards playback metadata. i_2 entries are published as ID3 frames and k3.a_2 entries go to the
 * cue sink. Selected video and audio format details go to the web player on track changes.
 */
public final class TrackInfoReporter implements MetadataListener, PlaybackListener
{
    // ----------------------------------------------------------------------------------------
    // Class variables
    // ----------------------------------------------------------------------------------------

    /** Interface to Video Source */
    private final Playback source;

    private final WebPlayer analytics;

    private final String providerId;
    private final MetadataSink listener;


    /** The RESOURCE State (Metadata) */
    private Resource metadataState;

    private MetadataBroadcaster cueSink;


    // ----------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------

    public TrackInfoReporter(Playback source, WebPlayer analytics, MetadataSink listener,
                             MetadataBroadcaster cueSink, String providerId)
    {
        this.source = source;
        this.analytics = analytics;
        this.listener = listener;
        this.providerId = providerId;
        this.cueSink = cueSink;
    }


    // ----------------------------------------------------------------------------------------
    // private Methods
    // ----------------------------------------------------------------------------------------

    private Resource.Builder newMetadataBuilder()
    {
        // Builders start from the last reported state, so video and audio details accumulate in
        // one Resource.
        if (metadataState == null)
        {
            return new Resource.Builder();
        }
        else
        {
            return new Resource.Builder(metadataState);
        }
    }

    private void applyMetadata(Resource.Builder meta)
    {
        metadataState = meta.build();
        analytics.onMetadata(providerId, metadataState.toString());
    }

    @Override
    public final void onMetadata(j3.a_2 metadata)
    {
        // Null or empty metadata is ignored. Entries of other types are dropped.
        if (metadata == null || metadata.f() == 0)
        {
            return;
        }

        List<i_2> meta = new ArrayList<>();
        List<k3.a_2> cues = new ArrayList<>();

        for (int i = 0; i < metadata.f(); i++)
        {
            j3.a_2.b_2 mi = metadata.e(i);
            if (mi instanceof i_2)
            {
                meta.add((i_2) mi);
            }
            else if (mi instanceof k3.a_2)
            {
                cues.add((k3.a_2) mi);
            }
        }

        if (cues.size() > 0)
        {
            cueSink.dispatchMetadata(cues);
        }

        if (meta.size() > 0)
        {
            // ID3 frames use a fresh builder and leave metadataState untouched.
            Resource.Builder builder = new Resource.Builder().id3Frames(meta);
            listener.publish(new ResourceHolder(builder.build()));
        }
    }

    @Override
    public final void onPlayerError(Exception p0)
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
        List<y_2> videoFormats = source.getFormats(0);
        int selectedVideo = source.getSelectedIndex(0);
        // Video details are reported only with more than one video format and a valid selection.
        if (videoFormats.size() > 1 && selectedVideo >= 0)
        {
            y_2 vidFormat = videoFormats.get(selectedVideo);
            applyMetadata(newMetadataBuilder().videoBitrate(vidFormat.f)
                    .frameRate(vidFormat.q)
                    .height(vidFormat.p)
                    .width(vidFormat.o)
                    .videoId(vidFormat.a)
                    .videoMimeType(vidFormat.j));
        }

        // Report the selected audio format when several are available
        List<y_2> audioFormats = source.getFormats(1);
        // Audio details are reported only with more than one audio format.
        if (audioFormats.size() > 1)
        {
            y_2 audioFormat = audioFormats.get(source.getSelectedIndex(1));
            applyMetadata(newMetadataBuilder().audioChannels(audioFormat.w)
                    .audioSampleRate(audioFormat.x)
                    .audioBitrate(audioFormat.f)
                    .audioLanguage(audioFormat.B)
                    .audioMimeType(audioFormat.j));
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean b, int i)
    {
    }
}
