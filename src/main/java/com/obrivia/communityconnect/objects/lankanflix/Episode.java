/*
 * Data model for one episode, filled by Gson from the content API's JSON keys and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor are a pair: the
 * ints and strings go first in a fixed order, then the four typed lists, and the constructor must
 * read them in that same order. Playlists hold Episodes and Episodes hold Playlists, so parcelling
 * recurses through however deep the response nested them.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable episode with its detail-page fields. The single-episode response also carries the
 * first page of its playlists; later pages of 5 are appended to playlists.
 */
public class Episode implements Parcelable {

    /**
     * Reads must follow writeToParcel exactly, as in FeaturedEpisode.
     */
    protected Episode (Parcel in){
        episodeId = in.readInt();
        title = in.readString();
        tagline = in.readString();
        contentRating = in.readString();
        tags = in.readString();
        episodeType = in.readString();
        episodeNumber = in.readInt();
        duration = in.readString();
        releaseDate = in.readString();
        streamingUrls = in.createTypedArrayList(StreamingUrl.CREATOR);
        imageUrls = in.createTypedArrayList(ImageUrl.CREATOR);
        adTags = in.createTypedArrayList(AdTag.CREATOR);
        playlists = in.createTypedArrayList(Playlist.CREATOR);
    }

    /**
     * Android rebuilds episodes from a Parcel through CREATOR, and Playlist also reads its episode
     * lists through it.
     */
    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(episodeId);
        dest.writeString(title);
        dest.writeString(tagline);
        dest.writeString(contentRating);
        dest.writeString(tags);
        dest.writeString(episodeType);
        dest.writeInt(episodeNumber);
        dest.writeString(duration);
        dest.writeString(releaseDate);
        // writeTypedList writes a -1 count for a null list, which createTypedArrayList turns back
        // into null, so an absent list stays null instead of becoming empty.
        dest.writeTypedList(streamingUrls);
        dest.writeTypedList(imageUrls);
        dest.writeTypedList(adTags);
        dest.writeTypedList(playlists);
    }

    // Normal properties
    @SerializedName("id") public int episodeId;
    /**
     * A key missing from the JSON leaves its field at the Java default: 0 for the ints, null for
     * the strings and lists.
     */
    @SerializedName("title") public String title;
    @SerializedName("tagline") public String tagline;
    @SerializedName("tags") public String tags;
    @SerializedName("contentRating") public String contentRating;
    @SerializedName("episodeType") public String episodeType;
    @SerializedName("episodeNumber") public int episodeNumber;
    @SerializedName("duration") public String duration;
    @SerializedName("releaseDate") public String releaseDate;
    @SerializedName("imageUrls") public List<ImageUrl> imageUrls;
    @SerializedName("streamingUrls") public List<StreamingUrl> streamingUrls;
    @SerializedName("adTags") public List<AdTag> adTags;
    @SerializedName("playlists") public List<Playlist> playlists;
}
