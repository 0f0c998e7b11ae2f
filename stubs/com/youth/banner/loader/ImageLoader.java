// Working replacement of youth Banner 1.4's ImageLoader (own code, written from the app's callers).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
