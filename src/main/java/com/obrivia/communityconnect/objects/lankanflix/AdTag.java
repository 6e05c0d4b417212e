/*
 * Episode ad break data, filled by Gson from the JSON keys named on each field and passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor must list the fields in the
 * same order, because a Parcel is read back by position. A new field must go in at the same place
 * in both.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One ad break of an episode: where it plays (offset) and where its ads come from (type and
 * either url, tagUrl or the SpotX channel settings).
 */
public class AdTag implements Parcelable {

    /**
     * Reads in the order writeToParcel writes: type, url, tagUrl, offset, channelId, then the
     * three pod numbers.
     */
    protected AdTag (Parcel in){
        type = in.readString();
        url = in.readString();
        tagUrl = in.readString();
        offset = in.readString();
        channelId = in.readString();
        // An int missing from the JSON stays 0; strings may be null, and writeString and
        // readString carry null through.
        maxPods = in.readInt();
        podDuration = in.readInt();
        skipDelay = in.readInt();
    }

    /**
     * Parcelable needs this to rebuild single instances and arrays of them from a Parcel.
     */
    public static final Creator<AdTag> CREATOR = new Creator<AdTag>() {
        @Override
        public AdTag createFromParcel(Parcel in) {
            return new AdTag(in);
        }

        @Override
        public AdTag[] newArray(int size) {
            return new AdTag[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(tagUrl);
        dest.writeString(offset);
        dest.writeString(channelId);
        dest.writeInt(maxPods);
        dest.writeInt(podDuration);
        dest.writeInt(skipDelay);
    }

    // Normal properties
    @SerializedName("type") public String type;
    @SerializedName("url") public String url;
    @SerializedName("tagUrl") public String tagUrl;
    @SerializedName("offset") public String offset;
    @SerializedName("channelId") public String channelId;
    @SerializedName("maxPods") public int maxPods;
    @SerializedName("podDuration") public int podDuration;
    @SerializedName("skipDelay") public int skipDelay;
}
