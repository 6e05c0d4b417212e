/*
 * Pairs a stream address with its urlType string, filled by Gson from JSON and passed between
 * components as a Parcelable; FeaturedEpisode parcels lists of it through CREATOR.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StreamingUrl implements Parcelable {

    protected StreamingUrl (Parcel in){
        // Reads urlType before url, matching writeToParcel; swapping the order on only one side
        // would exchange the two values.
        urlType = in.readString();
        url = in.readString();
    }

    public static final Creator<StreamingUrl> CREATOR = new Creator<StreamingUrl>() {
        @Override
        public StreamingUrl createFromParcel(Parcel in) {
            return new StreamingUrl(in);
        }

        @Override
        public StreamingUrl[] newArray(int size) {
            return new StreamingUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(urlType);
        dest.writeString(url);
    }

    // Normal properties
    @SerializedName("urlType") public String urlType;
    @SerializedName("url") public String url;
}
