/*
 * Holds one person's record of name, id number, bank number and four money values, all as strings,
 * and makes it Parcelable for passing between Android components. No arithmetic happens here:
 * totalMoney is stored as given rather than computed from the other three amounts.
 */
package com.renbevel.erp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubstituteBean implements Parcelable {
    public String name;
    public String idNumber;
    public String bankNum;

    /**
     * Money values are kept as text, so any parsing, rounding or summing is left to the code that
     * sets or reads them.
     */
    public String jbMoney;
    public String bzMoney;
    public String kkMoney;
    public String totalMoney;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public String getJbMoney() {
        return jbMoney;
    }

    public void setJbMoney(String jbMoney) {
        this.jbMoney = jbMoney;
    }

    public String getBzMoney() {
        return bzMoney;
    }

    public void setBzMoney(String bzMoney) {
        this.bzMoney = bzMoney;
    }

    public String getKkMoney() {
        return kkMoney;
    }

    public void setKkMoney(String kkMoney) {
        this.kkMoney = kkMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.idNumber);
        dest.writeString(this.bankNum);
        dest.writeString(this.jbMoney);
        dest.writeString(this.bzMoney);
        dest.writeString(this.kkMoney);
        dest.writeString(this.totalMoney);
    }

    /**
     * Empty constructor for building a record field by field through the setters.
     */
    public SubstituteBean() {
    }

    protected SubstituteBean(Parcel in) {
        this.name = in.readString();
        this.idNumber = in.readString();
        this.bankNum = in.readString();
        this.jbMoney = in.readString();
        this.bzMoney = in.readString();
        this.kkMoney = in.readString();
        this.totalMoney = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor and allocates arrays for the
     * platform.
     */
    public static final Parcelable.Creator<SubstituteBean> CREATOR = new Parcelable.Creator<SubstituteBean>() {
        @Override
        public SubstituteBean createFromParcel(Parcel source) {
            return new SubstituteBean(source);
        }

        @Override
        public SubstituteBean[] newArray(int size) {
            return new SubstituteBean[size];
        }
    };
}
