/*
 * Data model for one playlist: an id, a title and a list of Episodes, read by Gson from the
 * content API and passed as a Parcelable. writeToParcel writes id, title and episodes, and the
 * Parcel constructor reads them back in that same order.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A titled row of episodes. The server sends episodes in pages of 10; later pages are appended
 * to episodes.
 */
public class Playlist implements Parcelable {

    protected Playlist (Parcel in){
        id = in.readInt();
        title = in.readString();
        episodes = in.createTypedArrayList(Episode.CREATOR);
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // Each episode writes its own playlists in turn, so the recursion ends only where a nested
        // list is null or empty.
        dest.writeTypedList(episodes);
    }

    // Normal properties
    @SerializedName("id") public int id;
    @SerializedName("title") public String title;
    @SerializedName("episodes") public List<Episode> episodes;
}
