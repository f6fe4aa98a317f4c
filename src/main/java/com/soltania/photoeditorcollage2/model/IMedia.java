/*
 * A parcelable media item giving its stored and display URIs.
 */
package com.soltania.photoeditorcollage2.model;

import android.os.Parcelable;

public interface IMedia extends Parcelable {
    String getUri();

    String getDisplayUri();
}
