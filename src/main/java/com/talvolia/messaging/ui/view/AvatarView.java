/*
 * Shows a user as a circle holding a picture, initials or a placeholder, with a small status dot
 * near the lower-right edge. setAvatar picks ONLINE or OFFLINE, shows initials or a placeholder at
 * once, then has Picasso load the picture with that drawable as placeholder. resetAvatar and
 * setUserAvatarDrawable set UNDEFINED, which makes onDraw skip the dot; setUserAvatarDrawable also
 * cancels this view's pending Picasso request first.
 */
package com.talvolia.messaging.ui.view;

import app.util.StringUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.aware360.iDriveAware.R;
import com.squareup.picasso.Picasso;

import app.core.TypefaceCache;

import widget.InitialsDrawable;
import widget.RoundImageView;

public class AvatarView extends RoundImageView {

    public enum AvatarState {UNDEFINED, ONLINE, OFFLINE}

    /**
     * Starts as null until a setter runs; onDraw treats null like any non-UNDEFINED state and
     * draws the dot in offlineColor.
     */
    public AvatarState state;
    public InitialsDrawable initialsDrawable;

    public int onlineColor, offlineColor;
    public Paint strokePaint, fillPaint;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tp = TypefaceCache.getTypeface(getContext(), "fonts/Lato-Regular.ttf");
        this.initialsDrawable = new InitialsDrawable(ContextCompat.getColor(getContext(), R.color.dark_gray), tp);

        this.fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        setCircleBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        setImageDrawable(this.initialsDrawable);
        this.onlineColor = ContextCompat.getColor(getContext(), R.color.green);
        this.offlineColor = ContextCompat.getColor(getContext(), R.color.gray);
    }

    public final void resetAvatar() {
        state = AvatarState.UNDEFINED;
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_avatars_placeholder));
    }

    public final void setAvatar(String initials, String picUrl, boolean isRegistered) {
        state = isRegistered ? AvatarState.ONLINE : AvatarState.OFFLINE;
        // Initials are drawn only when one or two characters long; empty or longer input gets a
        // placeholder, not the one resetAvatar uses.
        if (StringUtils.isEmpty(initials) || initials.length() > 2) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_avatar_placeholder));
        } else {
            this.initialsDrawable.text = initials;
            this.initialsDrawable.invalidateSelf();
            setImageDrawable(this.initialsDrawable);
        }
        // getDrawable() returns what was just set, so it shows until the picture arrives.
        Picasso.get().load(picUrl)
                .placeholder(getDrawable()).into(this);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != AvatarState.UNDEFINED) {
            // cy is taken from the width, so the dot sits as intended only on a square view.
            // Example: width 100 gives cx = cy = 50, r = 10, and a center moved to about 85.5,
            // 85.5.
            float cx = getWidth() / 2f, cy = cx;
            fillPaint.setColor(state == AvatarState.ONLINE ? this.onlineColor : this.offlineColor);
            float r = cx / 5f;
            cx = cx + cx / 1.41f; // Move the circle position slightly over 45deg diag
            cy = cy + cy / 1.41f; // Move the circle position slightly over 45deg diag
            canvas.drawCircle(cx, cy, r, fillPaint);
            float strokeW = 4f;
            strokePaint.setStrokeWidth(strokeW);
            // The 4 px stroke is centered on r + 4, spanning r + 2 to r + 6, so a 2 px gap
            // separates it from the dot.
            canvas.drawCircle(cx, cy, r + strokeW, strokePaint);
        }
    }

    public void setUserAvatarDrawable(int resId) {
        Picasso.get().cancelRequest(this);
        state = AvatarState.UNDEFINED;
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }
}
