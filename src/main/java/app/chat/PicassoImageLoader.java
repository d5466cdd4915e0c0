/*
 * Loads the image at a URL into an ImageView using Picasso's shared instance.
 */
package app.chat;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import app.image.ImageUrlLoader;

public final class PicassoImageLoader implements ImageUrlLoader {
    @Override
    public final void loadImage(ImageView imageView, String url) {
        Picasso.get().load(url).into(imageView);
    }
}
