package com.draveto.auto.model;

import java.io.Serializable;

/**
 * A picture attached to a ticket: its server id and url. Two Imgs are equal when their urls are.
 */
public class Img implements Serializable {
    private long id;
    private String url;

    public Img() {
    }

    /**
     * Builds a picture known only by its url. The id stays 0.
     */
    public Img(String url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The id is not compared, so two Imgs with different ids and one url are equal. A null is
     * never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Img)) {
            return false;
        }
        String other = ((Img) obj).url;
        return url == null ? other == null : url.equals(other);
    }

    /**
     * Hashes the url alone to stay consistent with equals. A null url hashes to 0.
     */
    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
