/*
 * Immutable payload for a media item placed in a schedule: owner, source and text fields,
 * rendition details, an optional AdBreak, descriptive metadata, timing strings and image paths.
 * The single constructor sets every value once, and no field has a getter.
 */
package app.model;

import java.util.ArrayList;

import app.content.Rating;
import app.media.Attribute;
import app.media.MediaId;
import app.media.Owner;

public class ScheduledMediaItem implements Payload {

    private final Owner owner;
    private final MediaId source;
    private final String title;
    private final String summary;
    private final String subtitle;
    private final String category;
    private final String label;
    private final int width;
    private final int height;
    private final int bitrate;
    private final String codec;
    private final int rank;
    /**
     * Any AdBreak fits here, including AdContainer.AdSchedule, because that class extends AdBreak.
     */
    private final AdBreak schedule;
    private final String url;
    private final String mime;

    private final String language;
    private final String genre;
    private final String description;
    /**
     * explicit and live are boxed Booleans and may be null, whereas active below is a primitive
     * boolean.
     */
    private final Boolean explicit;
    /**
     * duration is an int here, while MediaItem keeps its duration as a String.
     */
    private final int duration;
    private final String provider;
    private final String copyright;
    private final Boolean live;
    private final String[] keywords;
    private final Rating rating;
    private final boolean active;
    private final String note;
    /**
     * tagList holds plain strings. It is separate from tags below, which holds Attribute objects.
     */
    private final String[] tagList;

    private final String sourceId;
    private final ArrayList<Attribute> tags;
    /**
     * startTime and endTime are kept as strings and are not parsed.
     */
    private final String startTime;
    private final String endTime;

    private final String path;
    private final String sizeLabel;
    private final String thumb;

    /**
     * The parameter order differs from the field order: owner comes first and source follows
     * label. Pass arguments by this signature, not by field layout, because several neighbouring
     * parameters share a type and would not be caught if swapped.
     */
    public  ScheduledMediaItem(Owner owner, String title, String summary, String subtitle, String category, String label,
                               MediaId source, int width, int height, int bitrate, String codec, int rank, AdBreak schedule, String url, String mime,
                               String language, String genre, String description, Boolean explicit, int duration, String provider, String copyright, Boolean live,
                               String[] keywords, Rating rating, boolean active, String note, String[] tagList, String sourceId, ArrayList<Attribute> tags,
                               String startTime, String endTime, String path, String sizeLabel, String thumb) {
        this.owner = owner;
        this.title = title;
        this.summary = summary;
        this.subtitle = subtitle;
        this.category = category;
        this.label = label;
        this.source = source;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.codec = codec;
        this.rank = rank;
        this.schedule = schedule;
        this.url = url;
        this.mime = mime;
        this.language = language;
        this.genre = genre;
        this.description = description;
        this.explicit = explicit;
        this.duration = duration;
        this.provider = provider;
        this.copyright = copyright;
        this.live = live;
        this.keywords = keywords;
        this.rating = rating;
        this.active = active;
        this.note = note;
        this.tagList = tagList;
        this.sourceId = sourceId;
        this.tags = tags;
        this.startTime = startTime;
        this.endTime = endTime;
        this.path = path;
        this.sizeLabel = sizeLabel;
        this.thumb = thumb;
    }
}
