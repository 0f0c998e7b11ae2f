/*
 * Handles JPush notification broadcasts and, when the user opens one, launches the screen named by
 * the category field in its custom JSON extras. The extras string is parsed into the json field
 * first and category is read from it. Each branch then reads its own id key from the same JSON and
 * passes it on under the extra name its target activity expects. Other broadcast actions and
 * unknown categories fall through and do nothing.
 */
package com.cydaria.administrator.yaopai.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.controller.activity.ActivityDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.AlbumsActivity;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_Albums_Activity;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MoTe_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SpecialArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.SplashActivity;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * category and json are instance fields, so a parse failure leaves whatever they held before.
     * On a fresh receiver, category is then null and no screen opens.
     */
    private String category;
    private JSONObject json;
    private String articleID;
    private String productionID;
    private String photoghpyID;
    private String activityID;
    private String makeDetailID;
    private String makeupAlbumID;
    private String moterAlbumID;
    private String moterDetailID;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        // 接收到的自定义字段
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            json = new JSONObject(extra);
            // optString yields an empty string when the key is absent, and an empty string matches
            // no branch below.
            category = json.optString("category");
        } catch (Exception e) {
            // A malformed extras string throws JSONException, which is caught here instead of
            // propagating out of onReceive.
            e.printStackTrace();
        }

        // Only the opened-notification action launches anything; the null check covers a receiver
        // whose JSON never parsed.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()) && category != null) {
            if (category.equals("article")) {
                Intent intent_article = new Intent(UiUtils.getContext(), SpecialArticleActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, and every branch below sets it.
                intent_article.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If the articleID key is missing, this yields an empty string, which is still
                // passed on as id.
                articleID = json.optString("articleID");
                intent_article.putExtra("id", articleID);
                UiUtils.getContext().startActivity(intent_article);
            } else if (category.equals("production")) {
                Intent intent_production = new Intent(UiUtils.getContext(), AlbumsActivity.class);
                intent_production.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                productionID = json.optString("productionID");
                // Each target activity reads a differently named extra: UrlId here, and UserId,
                // Id, hzsId, AlbumsId or moteId in the other branches.
                intent_production.putExtra("UrlId", productionID);
                UiUtils.getContext().startActivity(intent_production);
            } else if (category.equals("photoghpy")) {
                Intent intent_photoghpy = new Intent(UiUtils.getContext(), SheYingShi_Detail_Activity.class);
                intent_photoghpy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                photoghpyID = json.optString("photoghpyID");
                intent_photoghpy.putExtra("UserId", photoghpyID);
                UiUtils.getContext().startActivity(intent_photoghpy);
            } else if (category.equals("activity")) {
                Intent intent_activity = new Intent(UiUtils.getContext(), ActivityDetailActivity.class);
                intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityID = json.optString("activityID");
                intent_activity.putExtra("Id", activityID);
                UiUtils.getContext().startActivity(intent_activity);
            } else if (category.equals("makeupDetail")) {
                Intent intent_makeupDetail = new Intent(UiUtils.getContext(), HuaZhuangShi_ZhuYe_Activity.class);
                intent_makeupDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                makeDetailID = json.optString("makeDetailID");
                intent_makeupDetail.putExtra("hzsId", makeDetailID);
                UiUtils.getContext().startActivity(intent_makeupDetail);
            } else if (category.equals("makeupAlbum")) {
                Intent intent_makeupAlbum = new Intent(UiUtils.getContext(), HuaZhuangShi_Albums_Activity.class);
                intent_makeupAlbum.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                makeupAlbumID = json.optString("makeupAlbumID");
                intent_makeupAlbum.putExtra("AlbumsId", makeupAlbumID);
                // makeupAlbum and moterAlbum open the same album activity; apiId, 0 here and 1 in
                // the moterAlbum branch, is what tells the two apart apart from the album id.
                intent_makeupAlbum.putExtra("apiId", 0);
                UiUtils.getContext().startActivity(intent_makeupAlbum);
            } else if (category.equals("moterDetail")) {
                Intent intent_moterDetail = new Intent(UiUtils.getContext(), MoTe_ZhuYe_Activity.class);
                intent_moterDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                moterDetailID = json.optString("moterDetailID");
                intent_moterDetail.putExtra("moteId", moterDetailID);
                UiUtils.getContext().startActivity(intent_moterDetail);
            } else if (category.equals("moterAlbum")) {
                Intent intent_moterAlbum = new Intent(UiUtils.getContext(), HuaZhuangShi_Albums_Activity.class);
                intent_moterAlbum.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                moterAlbumID = json.optString("moterAlbumID");
                intent_moterAlbum.putExtra("AlbumsId", moterAlbumID);
                intent_moterAlbum.putExtra("apiId", 1);
                UiUtils.getContext().startActivity(intent_moterAlbum);
            } else if (category.equals("splash")) {
                // Unlike the other branches, splash reads no id from the JSON and passes no
                // extras.
                Intent intent_splash = new Intent(UiUtils.getContext(), SplashActivity.class);
                intent_splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UiUtils.getContext().startActivity(intent_splash);
            }
        }
    }
}
