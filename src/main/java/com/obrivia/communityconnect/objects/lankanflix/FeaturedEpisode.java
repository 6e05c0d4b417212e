/*
 * Carries one featured episode as parsed by Gson from the JSON keys named in the @SerializedName
 * annotations, and lets it travel between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, with the three nested
 * lists handled through the CREATOR of StreamingUrl, ImageUrl and AdTag.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeaturedEpisode implements Parcelable {

    /**
     * Read order must match writeToParcel field for field; tags follows contentRating both here
     * and there, unlike the field declarations, whose order does not matter.
     */
    protected FeaturedEpisode (Parcel in){
        episodeId = in.readInt();
        title = in.readString();
        tagline = in.readString();
        contentRating = in.readString();
        tags = in.readString();
        episodeType = in.readString();
        streamingUrls = in.createTypedArrayList(StreamingUrl.CREATOR);
        imageUrls = in.createTypedArrayList(ImageUrl.CREATOR);
        adTags = in.createTypedArrayList(AdTag.CREATOR);
    }

    public static final Creator<FeaturedEpisode> CREATOR = new Creator<FeaturedEpisode>() {
        @Override
        public FeaturedEpisode createFromParcel(Parcel in) {
            return new FeaturedEpisode(in);
        }

        @Override
        public FeaturedEpisode[] newArray(int size) {
            return new FeaturedEpisode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this sequence requires the same change in the Parcel constructor, or every
        // later value is read into the wrong field.
        dest.writeInt(episodeId);
        dest.writeString(title);
        dest.writeString(tagline);
        dest.writeString(contentRating);
        dest.writeString(tags);
        dest.writeString(episodeType);
        dest.writeTypedList(streamingUrls);
        dest.writeTypedList(imageUrls);
        dest.writeTypedList(adTags);
    }

    // Normal properties
    @SerializedName("id") public int episodeId;
    @SerializedName("title") public String title;
    @SerializedName("tagline") public String tagline;
    @SerializedName("tags") public String tags;
    @SerializedName("contentRating") public String contentRating;
    @SerializedName("episodeType") public String episodeType;
    @SerializedName("imageUrls") public List<ImageUrl> imageUrls;
    @SerializedName("streamingUrls") public List<StreamingUrl> streamingUrls;
    @SerializedName("adTags") public List<AdTag> adTags;
}
