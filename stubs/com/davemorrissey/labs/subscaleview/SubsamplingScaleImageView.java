// Working replacement of subsampling-scale-image-view (own code, written from the app's callers):
// an ImageView that shows the image of an ImageSource (no tiling, no zoom).
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubsamplingScaleImageView extends ImageView {
    public static final int SCALE_TYPE_CENTER_CROP = 2;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** SCALE_TYPE_CENTER_CROP crops; the other types show the whole image. */
    public void setMinimumScaleType(int scaleType) {
        setScaleType(scaleType == SCALE_TYPE_CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    /** No zooming here, so there is no scale to limit. */
    public void setMaxScale(float maxScale) {
    }

    public void setImage(ImageSource imageSource) {
        // Decoded whole, on this thread; the library decodes tiles in the background.
        setImageBitmap(BitmapFactory.decodeFile(imageSource.uri.getPath()));
    }
}
