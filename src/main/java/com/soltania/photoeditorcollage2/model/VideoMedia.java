/*
 * Parcelable video record holding a URI, media id, duration in seconds and size. Lombok adds
 * getters, equals, hashCode and toString, and getDisplayUri returns the stored URI unchanged.
 */
package com.soltania.photoeditorcollage2.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Data
public class VideoMedia implements IMedia {
    public static final Parcelable.Creator<VideoMedia> CREATOR = new Parcelable.Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel source) {
            return new VideoMedia(source);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }

    };

    String uri;
    String mediaId;
    int durationInSecond;
    long size;

    /**
     * Must read in writeToParcel's order: two strings, then the duration as an int and the size as
     * a long, since readInt and readLong consume different widths.
     */
    protected VideoMedia(Parcel in) {
        this.uri = in.readString();
        this.mediaId = in.readString();
        this.durationInSecond = in.readInt();
        this.size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uri);
        dest.writeString(this.mediaId);
        dest.writeInt(this.durationInSecond);
        dest.writeLong(this.size);
    }

    @Override
    public String getDisplayUri() {
        return uri;
    }
}
