package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A frame of the catalogue: a thumbnail and a full download address. The name is also the file
 * name it is saved under. Parcelable, so frames travel in fragment arguments and intents.
 */
public class Frame implements Parcelable {
    private String name;
    private String thumbnail;
    private String full;

    public Frame() {
    }

    protected Frame(Parcel in) {
        name = in.readString();
        thumbnail = in.readString();
        full = in.readString();
    }

    public static final Creator<Frame> CREATOR = new Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel in) {
            return new Frame(in);
        }

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFull() {
        return full;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeString(full);
    }
}
