package com.renbevel.erp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Organisation tree as Gson reads it from /api/org/findTree and the other tree endpoints:
 * {"data":[{"id","pid","name","isExpand","list":[...same shape...]}]}.
 */
public class MyEntity {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String id;
        private String pid;
        private String name;
        private boolean isExpand;
        private List<DataEntity> list;

        public String getId() {
            return id;
        }

        public String getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public boolean isExpand() {
            return isExpand;
        }

        public void setIsExpand(boolean isExpand) {
            this.isExpand = isExpand;
        }

        /**
         * Children; a leaf sent without "list" (or with null) gets an empty list.
         */
        public List<DataEntity> getList() {
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }
    }
}
