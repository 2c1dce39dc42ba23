/*
 * Carries one path through a Parcel so that picked images can travel in an Intent as a parcelable
 * list. The parcel holds only that string.
 */
package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A picked or pickable image, known by its file path. Two images with the same path are equal.
 */
public class Image implements Parcelable {

    public String path;

    public Image(String path) {
        this.path = path;
    }

    /**
     * Reads back the single string that writeToParcel wrote, so any added field must be written
     * and read in the same order.
     */
    protected Image(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two null paths also compare equal, which matches hashCode giving the same value for
        // null.
        return o instanceof Image && Objects.equals(path, ((Image) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
