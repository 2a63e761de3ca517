package com.ixvaria.easyplexsupportedhosts.Model;

/**
 * One resolved stream: its quality label and its url.
 */
public class IxvaRiaSupportedHostsModel {
    private String quality;
    private String url;

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
