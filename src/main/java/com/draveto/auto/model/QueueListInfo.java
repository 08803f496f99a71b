/*
 * Holds a status code and a list of queue entries. Each entry pairs a queue number and a plate
 * number with a taken time and a finished time. Queue is a static nested class, so an entry can be
 * built on its own through its four-argument constructor and changed later through setters.
 */
package com.draveto.auto.model;

import java.util.List;

public class QueueListInfo {

    private List<Queue> queue_list;
    private int status_code;

    public List<Queue> getQueue_list() {
        return queue_list;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setQueue_list(List<Queue> queue_list) {
        this.queue_list = queue_list;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public static class Queue {
        // 排队号
        private String num;
        // 车牌号
        private String plate_num;
        // 领取时间
        private long gen_timestamp;
        // 完成时间
        private long finished_ts;

        /**
         * Stores the four values as given, with no null or range check. The argument order is
         * number, plate, taken time, then finished time.
         */
        public Queue(String num, String plate_num, long gen_timestamp, long finished_ts) {
            this.num = num;
            this.plate_num = plate_num;
            this.gen_timestamp = gen_timestamp;
            this.finished_ts = finished_ts;
        }

        public long getFinished_ts() {
            return this.finished_ts;
        }

        public long getGen_timestamp() {
            return this.gen_timestamp;
        }

        public String getNum() {
            return this.num;
        }

        public String getPlate_num() {
            return this.plate_num;
        }

        public void setFinished_ts(long finished_ts) {
            this.finished_ts = finished_ts;
        }

        public void setGen_timestamp(long gen_timestamp) {
            this.gen_timestamp = gen_timestamp;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setPlate_num(String plate_num) {
            this.plate_num = plate_num;
        }
    }
}
