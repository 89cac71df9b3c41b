/*
 * Holds one selected entry as public fields that are read directly as well as through the
 * accessors. The checkbox adapter in this document builds one per checked group, fills barchIds,
 * type, branchType and name, and adds it to the shared list SelectPeopleOragnMultiple.arrData.
 * Parcelable support lets a selection be passed between Android components.
 */
package com.renbevel.erp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectDepBean implements Parcelable {

    /**
     * The adapter compares entries by calling equals on this field, so any entry placed in the
     * shared list needs it non-null.
     */
    public String barchIds;
    /**
     * The adapter treats "0" here as a group-level entry when deciding whether a group checkbox is
     * on.
     */
    public String type;
    public String branchType;
    public String postId;
    public String label;
    public float postSalary;
    public String name;

    public String getBarchIds() {
        return barchIds;
    }

    public void setBarchIds(String barchIds) {
        this.barchIds = barchIds;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBranchType() {
        return branchType;
    }

    public void setBranchType(String branchType) {
        this.branchType = branchType;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Static accessor for CREATOR, which is assigned during class initialisation and so is set
     * before any call.
     */
    public static Parcelable.Creator<SelectDepBean> getCREATOR() {
        return CREATOR;
    }

    public float getPostSalary() {
        return postSalary;
    }

    public void setPostSalary(float postSalary) {
        this.postSalary = postSalary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SelectDepBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.barchIds);
        dest.writeString(this.type);
        dest.writeString(this.branchType);
        dest.writeString(this.postId);
        dest.writeString(this.label);
        dest.writeFloat(this.postSalary);
        dest.writeString(this.name);
    }

    protected SelectDepBean(Parcel in) {
        this.barchIds = in.readString();
        this.type = in.readString();
        this.branchType = in.readString();
        this.postId = in.readString();
        this.label = in.readString();
        this.postSalary = in.readFloat();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<SelectDepBean> CREATOR = new Parcelable.Creator<SelectDepBean>() {
        @Override
        public SelectDepBean createFromParcel(Parcel source) {
            return new SelectDepBean(source);
        }

        @Override
        public SelectDepBean[] newArray(int size) {
            return new SelectDepBean[size];
        }
    };
}
