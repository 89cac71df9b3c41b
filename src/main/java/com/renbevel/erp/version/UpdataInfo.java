package com.renbevel.erp.version;

/**
 * Latest app version from /api/msg/getNewVersionNumber/v2. force "2" means the update cannot be
 * skipped; url is where the APK is downloaded from.
 */
public class UpdataInfo {
    private String explain;
    private String force;
    private String number;
    private String url;
    private int numberInt;

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNumberInt(int numberInt) {
        this.numberInt = numberInt;
    }
}
