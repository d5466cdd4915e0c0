/*
 * Attachment metadata, either mapped from JSON by Gson, with the contentType key stored as the
 * MIME type, or copied from an engine Attachment; the attachment's kind is derived from the MIME
 * type.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;
import com.mivaren.context.Attachment;

public class BWAttachment {

    public enum AttachmentType {
        _image_,

        _unknown_
    }

    @SerializedName("id")
    private int id;

    @SerializedName("url")
    private String url;

    @SerializedName("contentType")
    private String mimeType;

    @SerializedName("title")
    private String title;


    /**
     * Gson uses this constructor, so keys missing from the JSON keep these empty defaults.
     */
    public BWAttachment() {
        id = 0;

        url = "";

        mimeType = "";

        title = "";
    }

    /**
     * Case-sensitive prefix test: image/png gives _image_, while Image/png or an empty type gives
     * _unknown_.
     */
    public AttachmentType getAttachmentType() {
        if (mimeType.startsWith("image/")) {
            return AttachmentType._image_;
        }

        return AttachmentType._unknown_;
    }

    public int getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public BWAttachment(Attachment attachment) {
        this.id = attachment.Id();

        this.url = attachment.Url();

        this.mimeType = attachment.ContentType();

        this.title = attachment.Title();
    }
}
