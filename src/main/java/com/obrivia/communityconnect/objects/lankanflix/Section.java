/*
 * Data model for one home-screen section: its id, title, playlists and featured episodes, parsed
 * by Gson and passed as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so swapping the two list lines in only one method would hand playlist
 * bytes to FeaturedEpisode.CREATOR.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One home tab. playlists is null when the home response left it out; the section is then
 * fetched on its own. More playlists arrive in pages of 5.
 */
public class Section implements Parcelable {

    protected Section (Parcel in){
        id = in.readInt();
        title = in.readString();
        playlists = in.createTypedArrayList(Playlist.CREATOR);
        featuredEpisodes = in.createTypedArrayList(FeaturedEpisode.CREATOR);
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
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
        // A null playlists list parcels as null and comes back null, so the "left out, fetch on
        // its own" signal survives a parcel.
        dest.writeTypedList(playlists);
        dest.writeTypedList(featuredEpisodes);
    }

    // Normal properties
    @SerializedName("id") public int id;
    @SerializedName("title") public String title;
    @SerializedName("playlists") public List<Playlist> playlists;
    @SerializedName("featuredEpisodes") public List<FeaturedEpisode> featuredEpisodes;
}
