/*
 * Carries a type string and a value string together as one event object.
 */
package com.renbevel.erp.bean;

public class MessageEvent {

    private String mesType;//消息类型
    private String mesValue;//消息值

    public String getMesValue() {
        return mesValue;
    }

    public void setMesValue(String mesValue) {
        this.mesValue = mesValue;
    }

    public String getMesType() {
        return mesType;
    }

    public void setMesType(String mesType) {
        this.mesType = mesType;
    }

    /**
     * Takes the value first and the type second, the reverse of the field order, so callers must
     * pass arguments in that order.
     */
    public MessageEvent(String mesValue, String mesType) {
        this.mesType = mesType;
        this.mesValue = mesValue;
    }
}
