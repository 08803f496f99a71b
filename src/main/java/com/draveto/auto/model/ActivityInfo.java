/*
 * Holds a status code and one activity record whose nested entity carries content and picture
 * URLs, an id, a user action value and a start and end time. The nested entity's isValidActivity
 * reads those times as epoch seconds and reports whether the current moment falls inside them.
 */
package com.draveto.auto.model;

import java.io.Serializable;

public class ActivityInfo {

  private Activity_infoEntity activity_info;
  private int status_code;



  public Activity_infoEntity getActivity_info() {
    return activity_info;
  }

  public int getStatus_code() {
    return status_code;
  }

  public void setActivity_info(Activity_infoEntity activity_info) {
    this.activity_info = activity_info;
  }

  public void setStatus_code(int status_code) {
    this.status_code = status_code;
  }

  public class Activity_infoEntity implements Serializable {



    private String content_url;
    private long end_ts;
    private long id;
    private String picture_url;
    private int start_ts;
    private int user_action;

    public String getContent_url() {
      return content_url;
    }

    public long getEnd_ts() {
      return end_ts;
    }

    public long getId() {
      return id;
    }

    public String getPicture_url() {
      return picture_url;
    }

    public int getStart_ts() {
      return start_ts;
    }

    /**
     * Divides the millisecond clock by 1000 and tests the closed range start_ts to end_ts, so with
     * start 100 and end 200 both 100 and 200 count as valid and 201 does not; with both left at 0
     * it is false for any current time.
     */
    public boolean isValidActivity() {
      long nowTs = System.currentTimeMillis() / 1000;
      return nowTs >= start_ts && nowTs <= end_ts;
    }

    public void setContent_url(String content_url) {
      this.content_url = content_url;
    }

    public void setEnd_ts(long end_ts) {
      this.end_ts = end_ts;
    }

    public void setId(long id) {
      this.id = id;
    }

    public void setPicture_url(String picture_url) {
      this.picture_url = picture_url;
    }

    public void setStart_ts(int start_ts) {
      this.start_ts = start_ts;
    }

    @Override
    public String toString() {
      return "Activity_infoEntity{" +
          "start_ts=" + start_ts +
          ", picture_url='" + picture_url + '\'' +
          ", end_ts=" + end_ts +
          ", content_url='" + content_url + '\'' +
          ", id=" + id +
          ", user_action=" + user_action +
          '}';
    }
  }
}
