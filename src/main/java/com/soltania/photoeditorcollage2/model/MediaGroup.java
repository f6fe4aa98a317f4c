/*
 * Immutable media group that Android can pass as a Parcel; Lombok makes each field private and
 * final, and generates the remaining getters and a builder. Its URI is the held media's display
 * URI.
 */
package com.soltania.photoeditorcollage2.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Getter
@EqualsAndHashCode(doNotUseGetters = true)
public class MediaGroup implements Parcelable, IMediaGroup {
    public static final Parcelable.Creator<MediaGroup> CREATOR = new Parcelable.Creator<MediaGroup>() {
        @Override
        public MediaGroup createFromParcel(Parcel source) {
            return new MediaGroup(source);
        }

        @Override
        public MediaGroup[] newArray(int size) {
            return new MediaGroup[size];
        }

    };
    int groupType;
    IMedia media;
    String title;
    boolean selected;

    @Builder
    public MediaGroup(int groupType, IMedia media, String title, boolean isSelected) {
        this.groupType = groupType;
        this.media = media;
        this.title = title;
        this.selected = isSelected;
    }

    protected MediaGroup(Parcel in) {
        this.groupType = in.readInt();
        // The class loader lets the parcel find the concrete IMedia class that writeToParcel
        // wrote.
        this.media = in.readParcelable(IMedia.class.getClassLoader());
        this.title = in.readString();
        this.selected = in.readByte() != 0;
    }

    @Override
    public String getTitle() {
        // Only groups of type 1 expose their title
        if (groupType != 1) {
            return "";
        }
        return title;
    }

    @Override
    public String getUri() {
        // Requires media to be set; a null media throws here.
        return media.getDisplayUri();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and types must mirror the Parcel constructor, or reads return the wrong
        // values; selected travels as one byte.
        dest.writeInt(this.groupType);
        dest.writeParcelable(this.media, flags);
        dest.writeString(this.title);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }
}
