/*
 * A Parcelable pair of ad type and link url, written and read field by field so it can travel as
 * an Intent extra.
 */
package com.lemon.faceu.common.data.ad.play;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The splash ad that was played at launch, handed on to MainActivity as the "ad_play" extra. An ad
 * of type 10 opens its linkUrl.
 */
public class AdPlayInfo implements Parcelable {
    public int type;
    public String linkUrl;

    public AdPlayInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes, type then linkUrl; changing one order
     * without the other mixes the fields up.
     */
    protected AdPlayInfo(Parcel in) {
        type = in.readInt();
        linkUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(linkUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a parcel through this CREATOR field.
     */
    public static final Creator<AdPlayInfo> CREATOR = new Creator<AdPlayInfo>() {
        @Override
        public AdPlayInfo createFromParcel(Parcel in) {
            return new AdPlayInfo(in);
        }

        @Override
        public AdPlayInfo[] newArray(int size) {
            return new AdPlayInfo[size];
        }
    };
}
