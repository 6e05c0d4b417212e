/*
 * Gson target for a response that may carry a single section or episode, lists of sections,
 * episodes and playlists, and a userHostAddress string; absent keys leave fields null.
 */
package com.obrivia.communityconnect.objects.lankanflix;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LankanFlix {
    @SerializedName("section") public Section section;
    @SerializedName("sections") public List<Section> sections;
    @SerializedName("episode") public Episode episode;
    @SerializedName("userHostAddress") public String userHostAddress;
    @SerializedName("episodes") public List<Episode> episodes;
    @SerializedName("playlists") public List<Playlist> playlists;
}
