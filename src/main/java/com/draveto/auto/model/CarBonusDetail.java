package com.draveto.auto.model;

import java.util.List;

/**
 * One order of a shareholder's car bonus list (query_car_bonus_detail "order_bonus_list"):
 * its money figures and the services and products it contained. recorded_timetamp is in seconds.
 */
public class CarBonusDetail {
    public long guid;
    public long collect_order_guid;
    /**
     * In seconds; multiply by 1000 for APIs that take milliseconds.
     */
    public long recorded_timetamp;
    public double revenue;
    public double profit;
    public double bonus;
    /**
     * Both lists stay null until filled, and the getters return them as they are.
     */
    private List<ServiceEntry> service_item_list;
    private List<Entity> entity_list;

    public List<ServiceEntry> getService_item_list() {
        return service_item_list;
    }

    public List<Entity> getEntity_list() {
        return entity_list;
    }

    public static class ServiceEntry {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class Entity {
        private String name;
        private String model;

        public String getName() {
            return name;
        }

        public String getModel() {
            return model;
        }
    }
}
