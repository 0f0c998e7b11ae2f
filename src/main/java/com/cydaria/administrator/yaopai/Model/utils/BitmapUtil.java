/*
 * Normalizes an image location into a URI string and passes it, with the target ImageView, to
 * GlideUtils.setAvatarImg.
 */
package com.cydaria.administrator.yaopai.Model.utils;

import android.content.Context;
import android.widget.ImageView;

public class BitmapUtil {



	@SuppressWarnings("deprecation")
    public static void setImageViewByImagLoading(Context mContext, String Path, ImageView imageView){

        String imagePath;
        if (!Path.trim().toString().startsWith("https://")&&!Path.trim().toString().startsWith("http://")&&!Path.trim().toString().startsWith("file://")){
            imagePath = "file://" + Path.trim().toString(); // 将普通路径转换为URI路径
        }else {
            imagePath = Path.trim().toString();
        }

		GlideUtils.setAvatarImg(imagePath,imageView);

    }

}
