package com.draveto.auto.customer.data.model;

/**
 * What a share/QR dialog shows: the link (or local image path) to share, an optional image URL on
 * the web, a display name and, for coupons, the number on offer.
 */
public class QRInfo {

    private String url;
    /**
     * Optional; null when never set.
     */
    private String webImageUrl;
    private String name;
    /**
     * Only used for coupons; 0 when never set.
     */
    private long count;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebImageUrl() {
        return webImageUrl;
    }

    public void setWebImageUrl(String webImageUrl) {
        this.webImageUrl = webImageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
