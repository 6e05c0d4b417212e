/*
 * Ad sources fix it: IMA for ImaAdSource and Vmap, and IMA_DAI for AdTracker.
 */
package app.media;

/**
 * The ad client that owns an ad break or an ad event.
 */
public enum Owner {
    VAST, IMA, IMA_DAI, FW
}
