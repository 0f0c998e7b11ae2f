/*
 * Loads images into ImageViews through Glide, always building requests with the context from
 * UiUtils rather than a screen's context. Each method starts one request from a URL or Uri, shows
 * a white placeholder while loading, and differs only in scaling, shape transform, error image or
 * priority.
 */
package com.cydaria.administrator.yaopai.Model.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.cydaria.administrator.yaopai.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

public class GlideUtils {


    /**
     * A failed load shows white, the same as the placeholder.
     */
    public static void  setAvatarImg(String url , ImageView img){
        Glide.with(UiUtils.getContext()).load(url).placeholder(R.color.colorWhite).error(R.color.colorWhite).into(img);
    };

    public static void  setCircleImg(String url , ImageView img){
        // A GlideCircleTransform is applied after fitCenter, and no error image is set here.
        Glide.with(UiUtils.getContext()).load(url).fitCenter().placeholder(R.color.colorWhite).transform(new GlideCircleTransform(UiUtils.getContext())).into(img);
    };

    /**
     * Rounds corners through GlideRoundTransform.
     */
    public static void  setRoundImg(String url , ImageView img){
        Glide.with(UiUtils.getContext()).load(url).placeholder(R.color.colorWhite).transform(new GlideRoundTransform(UiUtils.getContext())).into(img);
    };




    /**
     * centerCrop fills the view and trims overflow, whereas setfitImageImg below keeps the whole
     * image visible.
     */
    public static void  setImageImg(String url , ImageView img){
        Glide.with(UiUtils.getContext()).load(url).centerCrop().placeholder(R.color.colorWhite).error(R.color.colorWhite).into(img);
    };

    public static void  setfitImageImg(String url , ImageView img){
        Glide.with(UiUtils.getContext()).load(url).fitCenter().placeholder(R.color.colorWhite).error(R.color.colorWhite).into(img);
    };


    /**
     * Priority.LOW lets other queued Glide requests load first, and a failed load shows the app
     * icon instead of white.
     */
    public static void  setLOWImageImg(String url , ImageView img){
        Glide.with(UiUtils.getContext())
                .load(url)
                .centerCrop()
                .placeholder(R.color.colorWhite)
                .priority(Priority.LOW)
                .error(R.mipmap.icon).into(img);
    }

    /**
     * Takes a Uri instead of a string, and sets no error image.
     */
    public static void  setImgFromUri(Uri uri,ImageView img){
        Glide.with(UiUtils.getContext()).load(uri).placeholder(R.color.colorWhite).into(img);
    }


}
