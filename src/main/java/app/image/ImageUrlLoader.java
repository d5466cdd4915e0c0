package app.image;

import android.widget.ImageView;

/** Puts the image at a URL into a view; the chat screens hand one to their message lists. */
public interface ImageUrlLoader {
    void loadImage(ImageView imageView, String url);
}
