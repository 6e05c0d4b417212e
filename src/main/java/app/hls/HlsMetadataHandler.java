/*
 * Schedules timed HLS playlist metadata for delivery at playback positions and passes it on to
 * listeners. On a timeline change, it parses the media playlist's tags and posts one ExoPlayer
 * message per tag at a computed position. handleMessage forwards a payload to every listener
 * unless it equals the last one delivered. Messages from the previous timeline are cancelled
 * first. A seek clears the remembered payload so the same metadata can be delivered again. The
 * playback field must be set before a timeline change, or nothing is scheduled.
 */
package app.hls;

import android.os.Handler;

import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;

import eventbus.EventBus;

import events.SeekEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import listeners.TimeListener;
import listeners.TimedMetadataListener;

import app.model.DoublePayload;
import app.model.HeadersDurationRange;
import app.model.ProgramDateTime;
import app.model.TimedPayload;

import parsing.TagParser;

import playback.ExoPlayerPlayback;

import player.events.TimelineListener;

public final class HlsMetadataHandler implements PlayerMessage.Target, TimeListener, TimelineListener {

    public Set<TimedMetadataListener> listeners = new CopyOnWriteArraySet<>();
    public ExoPlayerPlayback playback;
    private List<TimedPayload> pendingMetadata = new ArrayList<>();
    private List<PlayerMessage> pendingMessages = new ArrayList<>();
    /**
     * Playlist start time in milliseconds, subtracted from absolute dates to turn them into stream
     * positions.
     */
    private long programOffset;
    /**
     * Last payload delivered; an equal payload is not delivered again until this is cleared.
     */
    private TimedPayload currentMetadata;

    public HlsMetadataHandler(EventBus<SeekEvent> bus) {
        bus.addListener(SeekEvent.SEEKED, this);
    }

    /**
     * Set up metadata dispatch when the timeline is updated and contains media information.
     */
    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest) {
        // Old messages are cancelled before anything else, so stale positions never fire, even
        // when the new manifest is not HLS.
        clearPendingMessages();

        if(manifest instanceof HlsManifest) {
            HlsMediaPlaylist manifestData = ((HlsManifest) manifest).mediaPlaylist;
            programOffset = manifestData.startTimeUs / 1000;
            pendingMetadata = TagParser.parseTags(manifestData.tags);

            // Without a playback the tags are still parsed and stored, but no messages are
            // created.
            if(playback == null) {
                return;
            }

            for(TimedPayload metadata : pendingMetadata) {
                boolean isProgramDateTime = metadata.getType() == TimedPayload.Type.PROGRAM_DATE_TIME;
                boolean isDateRange = metadata.getType() == TimedPayload.Type.DATE_RANGE;
                long positionMs;

                if(!isProgramDateTime) {
                    if(isDateRange) {
                        Date date = ((HeadersDurationRange) metadata).getDate();
                        if(date != null) {
                            // A wall-clock date becomes a position by subtracting programOffset;
                            // e.g. a date of 10,000 ms with programOffset 4,000 gives 6,000 ms.
                            positionMs = date.getTime() - programOffset;
                        } else {
                            // The start is cast to long before scaling by 1000, so a start of 2.5
                            // yields 2000 ms.
                            positionMs = (long) metadata.getStart() * 1000L;
                        }
                    } else {
                        positionMs = (long) metadata.getStart() * 1000L;
                    }
                } else {
                    positionMs = ((ProgramDateTime) metadata).getDate().getTime() - programOffset;
                }

                // Messages are kept after delivery so they fire again when playback passes the
                // position again; the Handler binds to the calling thread's Looper, so delivery
                // happens on that thread.
                pendingMessages.add(playback.exoPlayer
                        .createMessage(this)
                        .setPosition(positionMs)
                        .setDeleteAfterDelivery(false)
                        .setHandler(new Handler())
                        .setPayload(metadata)
                        .send());
            }
        }
    }

    public final void clearPendingMessages() {

        for(PlayerMessage message : pendingMessages) {
            message.cancel();
        }

        pendingMessages.clear();
    }

    @Override
    public final void onSeeked(DoublePayload startTime) {
        currentMetadata = null;
    }

    @Override
    public final void handleMessage(int messageType, Object payload) {
        // The equality check drops repeats, so a kept message passed again during normal playback
        // is ignored until onSeeked clears currentMetadata.
        if(payload instanceof TimedPayload && !payload.equals(currentMetadata)) {
            currentMetadata = (TimedPayload) payload;

            for(TimedMetadataListener listener : listeners) {
                listener.onTimedMetadata(currentMetadata);
            }
        }
    }
}
