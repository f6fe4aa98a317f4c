/*
 * Parcelable photo record holding a URI, media id and size. Lombok's @Data adds getters, equals,
 * hashCode and toString over the final fields. Its generated getUri returns the raw URI, and
 * getDisplayUri returns that same string.
 */
package com.soltania.photoeditorcollage2.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Data
public class PhotoMedia implements IMedia {
    public static final Parcelable.Creator<PhotoMedia> CREATOR = new Parcelable.Creator<PhotoMedia>() {
        @Override
        public PhotoMedia createFromParcel(Parcel source) {
            return new PhotoMedia(source);
        }

        @Override
        public PhotoMedia[] newArray(int size) {
            return new PhotoMedia[size];
        }

    };

    String uri;
    String mediaId;
    long size;

    @Builder
    public PhotoMedia(String uri, String mediaId, long size) {
        this.uri = uri;
        this.mediaId = mediaId;
        this.size = size;
    }

    /**
     * Reads in the order writeToParcel writes: uri, mediaId, then size as a long. Changing one
     * side without the other corrupts the object.
     */
    protected PhotoMedia(Parcel in) {
        this.uri = in.readString();
        this.mediaId = in.readString();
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
        dest.writeLong(this.size);
    }

    @Override
    public String getDisplayUri() {
        return uri;
    }
}
