package com.draveto.auto.model;

/**
 * The "extra" JSON of a push message: a page to open (url), an event code, and the system tip it
 * refers to.
 */
public class NotificationInfo {
    /**
     * Keys missing from the extra leave url null and event and sys_tips_id at 0.
     */
    private String url;
    private int event;
    private long sys_tips_id;

    public String getUrl() {
        return url;
    }

    public int getEvent() {
        return event;
    }

    public long getSys_tips_id() {
        return sys_tips_id;
    }
}
