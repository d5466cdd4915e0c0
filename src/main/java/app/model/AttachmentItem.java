package app.model;

import android.os.Parcel;

import com.talvolia.datamodel.BWAttachment;

import parcel.OrgParcelWrapper;

/**
 * One job or identity attachment in a fragment's arguments (AttachmentsFragment), so the list
 * survives the fragment being recreated; the copy read back is in attachment.
 */
public final class AttachmentItem extends OrgParcelWrapper {
    public final BWAttachment attachment;

    public AttachmentItem(BWAttachment attachment) {
        super(attachment);
        this.attachment = attachment;
    }

    private AttachmentItem(Parcel in) {
        super(in);
        this.attachment = (BWAttachment) value;
    }

    public static final Creator<AttachmentItem> CREATOR = new Creator<AttachmentItem>() {
        @Override
        public AttachmentItem createFromParcel(Parcel in) {
            return new AttachmentItem(in);
        }

        @Override
        public AttachmentItem[] newArray(int size) {
            return new AttachmentItem[size];
        }
    };
}
