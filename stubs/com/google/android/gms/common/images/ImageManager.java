/*
 * Stand-in for Google Play services' ImageManager (not available). Nothing is fetched: an image
 * given by a Uri is set directly, and a missing one shows the placeholder.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ImageManager {

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public void loadImage(ImageView imageView, Uri uri, int defaultResId) {
        if (uri == null) {
            imageView.setImageResource(defaultResId);
        } else {
            imageView.setImageURI(uri);
        }
    }
}
