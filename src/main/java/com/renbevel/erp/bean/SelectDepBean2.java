/*
 * Holds four string fields, postName, postJob, postJobText and postId, with plain accessors, and
 * makes them Parcelable so instances can be passed between Android components.
 */
package com.renbevel.erp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectDepBean2 implements Parcelable {

    public String postName;
    public String postJob;
    public String postJobText;
    public String postId;

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostJob() {
        return postJob;
    }

    public void setPostJob(String postJob) {
        this.postJob = postJob;
    }

    public String getPostJobText() {
        return postJobText;
    }

    public void setPostJobText(String postJobText) {
        this.postJobText = postJobText;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * Static accessor returning the CREATOR field below.
     */
    public static Parcelable.Creator<SelectDepBean2> getCREATOR() {
        return CREATOR;
    }

    public SelectDepBean2() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.postName);
        dest.writeString(this.postJob);
        dest.writeString(this.postJobText);
        dest.writeString(this.postId);
    }

    protected SelectDepBean2(Parcel in) {
        this.postName = in.readString();
        this.postJob = in.readString();
        this.postJobText = in.readString();
        this.postId = in.readString();
    }

    /**
     * The platform calls createFromParcel to rebuild an instance and newArray to allocate typed
     * arrays when unparcelling.
     */
    public static final Parcelable.Creator<SelectDepBean2> CREATOR = new Parcelable.Creator<SelectDepBean2>() {
        @Override
        public SelectDepBean2 createFromParcel(Parcel source) {
            return new SelectDepBean2(source);
        }

        @Override
        public SelectDepBean2[] newArray(int size) {
            return new SelectDepBean2[size];
        }
    };
}
