/*
 * Typed, titled media group with a URI and one item.
 */
package com.soltania.photoeditorcollage2.model;

public interface IMediaGroup {
    int getGroupType();

    String getTitle();

    String getUri();

    IMedia getMedia();
}
