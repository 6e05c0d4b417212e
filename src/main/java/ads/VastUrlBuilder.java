package ads;

public class VastUrlBuilder {
    String adUnitName;
    String liveStreamPrefix;
    String maxAdsPerPod;
    String podDuration;
    String urlTemplate = "https://pubads.g.doubleclick.net/gampad/__ISLIVESTREAM__ads?iu=/YOUR_AD_MANAGER_NETWORK_CODE/__ADUNITNAME__&description_url=https%3A%2F%2Fwww.samplemedia.example&tfcd=0&npa=0&sz=400x300%7C640x480&ciu_szs=6x1&gdfp_req=1&output=vast&unviewed_position_start=1&env=vp&pmnd=0&pmxd=__PODDURATION__&pmad=__MAXADSPERPOD__&pod=__PODPOSITION__&impl=s&correlator=";

    public VastUrlBuilder() {
        this.maxAdsPerPod = "3";
        this.liveStreamPrefix = "";
        this.podDuration = "90000";
        this.adUnitName = "Web_Vast_Ad";
    }

    /**
     * Empty or non-positive arguments keep the current field value, which may come from an earlier
     * call rather than the default. Once set, "live/" stays set for later calls. Null adUnitName
     * or isLiveStream throws.
     */
    public String buildUrl(String adUnitName, int podPosition, int maxAdsPerPod, int podDuration, Boolean isLiveStream) {
        if (!adUnitName.isEmpty()) {
            this.adUnitName = adUnitName;
        }
        if (maxAdsPerPod > 0) {
            this.maxAdsPerPod = String.valueOf(maxAdsPerPod);
        }
        if (podDuration > 0) {
            this.podDuration = String.valueOf(podDuration);
        }
        if (isLiveStream.booleanValue()) {
            this.liveStreamPrefix = "live/";
        }
        // replaceFirst reads the placeholder as a regex and treats $ and \ in the replacement as
        // special.
        return this.urlTemplate.replaceFirst("__ISLIVESTREAM__", this.liveStreamPrefix).replaceFirst("__ADUNITNAME__", this.adUnitName).replaceFirst("__MAXADSPERPOD__", this.maxAdsPerPod).replaceFirst("__PODDURATION__", this.podDuration).replaceFirst("__PODPOSITION__", String.valueOf(podPosition));
    }
}
