/*
 * Holds an image address and its orientation string, filled by Gson from the url and orientation
 * JSON keys and passed between components as a Parcelable, with FeaturedEpisode reading lists of
 * it through CREATOR.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageUrl implements Parcelable {

    protected ImageUrl (Parcel in){
        // Reads url then orientation, the same order writeToParcel writes them.
        url = in.readString();
        orientation = in.readString();
    }

    public static final Creator<ImageUrl> CREATOR = new Creator<ImageUrl>() {
        @Override
        public ImageUrl createFromParcel(Parcel in) {
            return new ImageUrl(in);
        }

        @Override
        public ImageUrl[] newArray(int size) {
            return new ImageUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(orientation);
    }

    // Normal properties
    @SerializedName("url") public String url;
    @SerializedName("orientation") public String orientation;
}
