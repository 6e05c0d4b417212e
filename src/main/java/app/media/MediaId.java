/*
 * Four break positions; the enum holds no data beyond its constant names.
 */
package app.media;

/**
 * Where an ad break sits in the content.
 */
public enum MediaId {
    PRE, MID, POST, UNKNOWN
}
