/*
 * Starts a banner carousel over a list of image URLs, loading each page with Glide,
 * center-cropped, with the white color resource as a placeholder until the image arrives.
 */
package com.cydaria.administrator.yaopai.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydaria.administrator.yaopai.R;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

/**
 * 轮播图
 */
public class BannerView {

    public static void startBanner(Banner banner, List<String> urls) {
        banner.setImages(urls)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // Glide is given the application context, so loads follow the app's
                        // lifecycle rather than a single activity's; the cast is safe because urls
                        // holds only Strings.
                        Glide.with(context.getApplicationContext()).load((String) path).centerCrop()
                                .placeholder(R.color.colorWhite).into(imageView);
                    }
                })
                .start();
    }
}
