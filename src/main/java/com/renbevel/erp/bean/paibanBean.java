/*
 * Holds three string values with plain accessors and no parceling, with each field starting as an
 * empty string instead of null.
 */
package com.renbevel.erp.bean;

public class paibanBean {

    /**
     * Because of these defaults, the getters return non-null values until a setter stores null.
     */
    String workTime="";
    String leaveTime="";
    String levelDay="";

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getLevelDay() {
        return levelDay;
    }

    public void setLevelDay(String levelDay) {
        this.levelDay = levelDay;
    }
}
