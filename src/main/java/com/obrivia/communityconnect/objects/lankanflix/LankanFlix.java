package com.obrivia.communityconnect.objects.lankanflix;

import java.util.List;

import q8.c_2;

/**
 * Plain holder with no initializers, so any field left unset is null, lists included.
 */
public class LankanFlix {
    @c_2("section") public Section section;
    @c_2("sections") public List<Section> sections;
    @c_2("episode") public Episode episode;
    @c_2("userHostAddress") public String userHostAddress;
    @c_2("episodes") public List<Episode> episodes;
    @c_2("playlists") public List<Playlist> playlists;
}
