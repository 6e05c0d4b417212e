/*
 * Immutable payload describing one media item: its source id and media URL, text fields, owner,
 * artwork, rating, restriction and descriptive metadata. Everything is set once by the
 * constructor, and there are no getters.
 */
package app.model;

import app.content.Rating;
import app.media.MediaId;
import app.media.Owner;
import app.media.Restriction;

public class MediaItem implements Payload {
    private final MediaId source;
    private final String mediaUrl;
    private final String title;
    private final String summary;
    private final String subtitle;
    private final Owner owner;
    private final String category;
    private final String image;
    private final Rating rating;
    private final String thumbnail;
    private final String url;
    private final String duration;
    private final Restriction restriction;
    private final String language;
    private final String genre;
    /**
     * explicit and live are boxed Booleans, so each may hold null as well as true or false.
     */
    private final Boolean explicit;
    private final String[] keywords;
    private final Boolean live;
    private final String[] tags;
    private final String copyright;
    private final String provider;

    /**
     * The mediaSource parameter is stored in the field named source. duration is kept as a String,
     * and the keywords and tags arrays are stored as passed in, not copied.
     */
    public MediaItem(MediaId mediaSource, String mediaUrl, String title, String summary, String subtitle, Owner owner, String category, String image, Rating rating, String thumbnail, String url, String duration, Restriction restriction, String language, String genre, Boolean explicit, String[] keywords, Boolean live, String[] tags, String copyright, String provider) {
        this.source = mediaSource;
        this.mediaUrl = mediaUrl;
        this.title = title;
        this.summary = summary;
        this.subtitle = subtitle;
        this.owner = owner;
        this.category = category;
        this.image = image;
        this.rating = rating;
        this.thumbnail = thumbnail;
        this.url = url;
        this.duration = duration;
        this.restriction = restriction;
        this.language = language;
        this.genre = genre;
        this.explicit = explicit;
        this.keywords = keywords;
        this.live = live;
        this.tags = tags;
        this.copyright = copyright;
        this.provider = provider;
    }
}
