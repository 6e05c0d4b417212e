/*
 * Immutable ad container payload holding an id, title texts, owner and source, rendition details
 * (size, URL, MIME type, bitrate, codec, language) and an optional ad schedule taken from JSON.
 */
package app.model;

import org.json.JSONObject;

import app.media.MediaId;
import app.media.Owner;

public class AdContainer implements Payload {

    private final AdSchedule schedule;
    private final int id;

    private final Owner owner;

    private final String title;
    private final String subtitle;

    private final MediaId source;
    private final String label;
    private final int width;
    private final int height;
    private final String url;
    private final String mime;
    private final int bitrate;
    private final String codec;
    private final String language;

    /**
     * Every argument except adSchedule is stored as passed in. Only the schedule is derived.
     */
    public AdContainer(final int id, final JSONObject adSchedule, final String title, final String subtitle,
                       final Owner owner, final MediaId source, String label, int width, int height, String url, String mime,
                       int bitrate, String codec, String language) {
        this.id = id;
        // Null when no JSON is given or it lacks "adschedule". Otherwise the nested value goes to
        // AdBreak, so item, breakid, tags and offset are read from the schedule.
        this.schedule = adSchedule == null ? null : (adSchedule.has("adschedule") ? new AdSchedule(adSchedule.optJSONObject("adschedule")) : null);
        this.title = title;
        this.subtitle = subtitle;
        this.owner = owner;
        this.source = source;
        this.label = label;
        this.width = width;
        this.height = height;
        this.url = url;
        this.mime = mime;
        this.bitrate = bitrate;
        this.codec = codec;
        this.language = language;
    }

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing AdContainer. It
     * adds nothing to AdBreak and only passes the JSON object through.
     */
    public class AdSchedule extends AdBreak {
        public AdSchedule(JSONObject adSchedule) {
            super(adSchedule);
        }
    }
}
