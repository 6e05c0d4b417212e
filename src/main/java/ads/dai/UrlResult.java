/*
 * Holds a playable URL and whether the ad stream supplied it.
 */
package ads.dai;

public final class UrlResult {
    public UrlResult(String url, boolean ad) {
        this.url = url;
        this.isAdUrl = ad;
    }

    public String url;
    public boolean isAdUrl;
}
