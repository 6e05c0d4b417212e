/*
 * Plain holder of six display strings for an episode detail page; every field starts null.
 */
package com.obrivia.communityconnect.objects.lankanflix.ui;

public class EpisodeDetailPageDTO {
    public  String imageUrl;
    public  String title;
    public  String duration;
    public  String description;
    public  String releaseDate;
    public  String episodeNumber;
}
