/*
 * Holds one menu entry, made of a label, a keyword and an int image value, and makes it Parcelable
 * so it can be passed between Android components.
 */
package com.renbevel.erp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuBean implements Parcelable {
    /**
     * 菜单名称
     */
    String label;

    String keyWord;
    /**
     * 菜单图片
     */
    int img;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes label, then keyWord, then img. The Parcel constructor reads them in the same
        // order, and the two must change together or values land in the wrong fields.
        dest.writeString(this.label);
        dest.writeString(this.keyWord);
        dest.writeInt(this.img);
    }

    public MenuBean() {
    }

    protected MenuBean(Parcel in) {
        this.label = in.readString();
        this.keyWord = in.readString();
        this.img = in.readInt();
    }

    /**
     * The platform uses this to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<MenuBean> CREATOR = new Parcelable.Creator<MenuBean>() {
        @Override
        public MenuBean createFromParcel(Parcel source) {
            return new MenuBean(source);
        }

        @Override
        public MenuBean[] newArray(int size) {
            return new MenuBean[size];
        }
    };
}
