/*
 * Replacement for the Banner library's ImageLoader: the app's subclass loads one banner image
 * (a path or URL) into the ImageView of its page.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
