package com.talvolia.datamodel;

import android.content.Context;
import android.util.Patterns;

import app.core.AccountManager;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Comment;

import java.util.Comparator;

/**
 * One comment on a job or an identity, as the comment list shows it. A comment whose body is a
 * web address (an attached image or file) opens it when tapped.
 */
public class BWComment {

    /**
     * Newest first.
     */
    public static final Comparator<BWComment> COMPARATOR_REVERSED = new Comparator<BWComment>() {
        @Override
        public int compare(BWComment c1, BWComment c2) {
            return Long.compare(c2.timeStamp, c1.timeStamp);
        }
    };

    private String creatorName;
    private int creatorIdentityId;
    private long timeStamp;
    private String text;
    private int sourceType;

    /**
     * A comment the user has just posted, shown before the list is fetched again.
     */
    public BWComment(String creatorName, long timeStamp, String text) {
        this.creatorName = creatorName;
        this.timeStamp = timeStamp;
        this.text = text;
    }

    /**
     * The user's own comments are signed "Me"; other creators are named by the list from their
     * identity id.
     */
    public BWComment(Context context, Comment comment, int sourceType) {
        creatorIdentityId = comment.CreatorIdentityId();
        creatorName = creatorIdentityId == AccountManager.getInstance(context).getConsumerId()
                ? context.getString(R.string.Me) : "";
        timeStamp = comment.Time();
        text = comment.Body();
        this.sourceType = sourceType;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getCreatorIdentityId() {
        return creatorIdentityId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getText() {
        return text;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * The body when it is a web address, else null.
     */
    public String getUrl() {
        if (text == null) {
            return null;
        }
        String body = text.trim();
        return (body.startsWith("http://") || body.startsWith("https://"))
                && Patterns.WEB_URL.matcher(body).matches() ? body : null;
    }
}
