/*
 * Holds a status code and a list of system tips. Each tip has content, a creation timestamp, a
 * guid, more and read flags, a message type with its description, and a url. Every value moves
 * only through getters and setters, with no parsing or checks in this class.
 */
package com.draveto.auto.model;

import java.util.List;

public class SysTipsListInfo {

    private int status_code;
    private List<Tips_listEntity> tips_list;

    public int getStatus_code() {
        return status_code;
    }

    public List<Tips_listEntity> getTips_list() {
        return tips_list;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setTips_list(List<Tips_listEntity> tips_list) {
        this.tips_list = tips_list;
    }


    /**
     * This class is static nested, so entries can be created without an enclosing SysTipsListInfo.
     */
    public static class Tips_listEntity {
        /**
         * String fields stay null until they are set, so callers reading content, msg_type_desc or
         * url must allow for null.
         */
        private String content;
        private long create_ts;
        private long guid;
        /**
         * The flags and msg_type are plain ints passed through unchanged. No values are defined or
         * checked here, and unset ones read as 0.
         */
        private int more_flag;
        private int msg_type;
        private String msg_type_desc;
        private int read_flag;
        private String url;

        public String getContent() {
            return content;
        }

        public long getCreate_ts() {
            return create_ts;
        }

        public long getGuid() {
            return guid;
        }

        public int getMore_flag() {
            return more_flag;
        }

        public int getMsg_type() {
            return msg_type;
        }

        public String getMsg_type_desc() {
            return msg_type_desc;
        }

        public int getRead_flag() {
            return read_flag;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreate_ts(long create_ts) {
            this.create_ts = create_ts;
        }

        public void setGuid(long guid) {
            this.guid = guid;
        }

        public void setMore_flag(int more_flag) {
            this.more_flag = more_flag;
        }

        public void setMsg_type(int msg_type) {
            this.msg_type = msg_type;
        }

        public void setMsg_type_desc(String msg_type_desc) {
            this.msg_type_desc = msg_type_desc;
        }

        public void setRead_flag(int read_flag) {
            this.read_flag = read_flag;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
