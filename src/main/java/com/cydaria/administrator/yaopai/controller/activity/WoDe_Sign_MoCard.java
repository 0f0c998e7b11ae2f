/*
 * Edits a model card made of one cover and six photos, then saves it. pictures and imagelist share
 * indexes 0 to 6, with 0 as the cover; each slot holds either a web URL from the existing card or
 * a local path picked on this screen. Saving renders the on-screen card layout to mocard.jpg,
 * uploads that image together with every distinct local photo through QiNiuUpLoad, replaces each
 * local path with its uploaded id, and posts the result to Mote.ChangeCard; a successful reply
 * opens the model's home page.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.QiNiuUpLoad;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//模特的模卡
@ContentView(R.layout.activity_wode_sign_mocard)
public class WoDe_Sign_MoCard extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    @ViewInject(R.id.ll_mocard)
    LinearLayout ll_mocard;
    @ViewInject(R.id.iv_mainimage)
    ImageView iv_mainimage;
    @ViewInject(R.id.iv_image1)
    ImageView iv_image1;
    @ViewInject(R.id.iv_image2)
    ImageView iv_image2;
    @ViewInject(R.id.iv_image3)
    ImageView iv_image3;
    @ViewInject(R.id.iv_image4)
    ImageView iv_image4;
    @ViewInject(R.id.iv_image5)
    ImageView iv_image5;
    @ViewInject(R.id.iv_image6)
    ImageView iv_image6;
    private ImageView[] imagelist;
    private String[] pictures = new String[7];//封面和六张照片：网址或手机里的路径
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String sessiontoken;
    private QiNiuUpLoad qiNiuUpLoad;
    private AdBean adBean;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        // Order matters: index 0 is the cover view and 1 to 6 are the photo views, matching the
        // slots in pictures.
        imagelist = new ImageView[]{iv_mainimage, iv_image1, iv_image2, iv_image3, iv_image4, iv_image5, iv_image6};
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        // The token is read once and sent both to the uploader and to Mote.ChangeCard.
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
    }

    @Override
    protected void initData() {
        super.initData();
        PhotographerBean bean = (PhotographerBean) getIntent().getSerializableExtra("bean");
        // Without a "bean" extra every slot starts null, and save refuses until all seven have
        // been picked.
        if (bean != null) {
            pictures[0] = bean.CardCover;
            GlideUtils.setImageImg(bean.CardCover, iv_mainimage);
            if (bean.CardPictures != null) {
                String[] cardlist = bean.CardPictures.split(",");
                // Slots fill in list order and entries past six are dropped; e.g. "a,b,c" fills
                // slots 1 to 3 and leaves 4 to 6 null.
                for (int i = 0; i < cardlist.length && i < imagelist.length - 1; i++) {
                    pictures[i + 1] = cardlist[i];
                    GlideUtils.setImageImg(cardlist[i], imagelist[i + 1]);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Each image opens a one-image picker with request code 100 plus its slot, so the result
        // can be routed back to that slot.
        for (int i = 0; i < imagelist.length; i++) {
            final int page = i;
            imagelist[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WoDe_Sign_MoCard.this, SelectPictureActivity.class);
                    intent.putExtra("intent_max_num", 1);
                    startActivityForResult(intent, 100 + page);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode - 100 recovers the slot, e.g. 103 replaces slot 3; codes below 100 are
        // ignored.
        if (requestCode >= 100 && resultCode == RESULT_OK && data.getStringArrayListExtra("paths").size() > 0) {
            pictures[requestCode - 100] = data.getStringArrayListExtra("paths").get(0);
            GlideUtils.setImageImg(pictures[requestCode - 100], imagelist[requestCode - 100]);
        }
    }

    //把屏幕上的模卡画成图片，和新选的照片一起上传到七牛，完成后保存模卡
    private void save() {
        // Any null slot stops the save with a toast, so the steps below can rely on seven non-null
        // entries.
        for (String picture : pictures) {
            if (picture == null) {
                MyToast.showText("请先补全模卡照片");
                return;
            }
        }
        // The bitmap takes the layout's current size and draw copies what is on screen, so the
        // saved card shows whatever images have loaded at that moment.
        Bitmap bitmap = Bitmap.createBitmap(ll_mocard.getWidth(), ll_mocard.getHeight(), Bitmap.Config.ARGB_8888);
        ll_mocard.draw(new Canvas(bitmap));
        // The card is written under one fixed name in the external storage root, so each save
        // overwrites the previous file.
        File card = new File(Environment.getExternalStorageDirectory(), "mocard.jpg");
        try {
            FileOutputStream out = new FileOutputStream(card);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            MyToast.showText("保存失败");
            return;
        }
        final ArrayList<String> dataSourceList = new ArrayList<>();
        for (String picture : pictures) {
            // Only entries not starting with "http" need uploading, and the contains check keeps a
            // single copy of a photo placed in two slots, so each local file uploads once.
            if (!picture.startsWith("http") && !dataSourceList.contains(picture)) {
                dataSourceList.add(picture);
            }
        }
        // The rendered card goes last, which is how onComplete finds its id at the final index.
        dataSourceList.add(card.getPath());
        qiNiuUpLoad = new QiNiuUpLoad();
        qiNiuUpLoad.onComplete = new Runnable() {
            @Override
            public void run() {
                String[] urls = new String[pictures.length];
                for (int i = 0; i < pictures.length; i++) {
                    // A URL is kept as is; a local path takes the imageId entry at that path's
                    // index in dataSourceList. E.g. if slots 1 and 2 both hold "/x.jpg" and the
                    // rest are URLs, dataSourceList is ["/x.jpg", card path], so slots 1 and 2
                    // both get imageId[0] and the card gets imageId[1].
                    urls[i] = pictures[i].startsWith("http") ? pictures[i] : qiNiuUpLoad.imageId.get(dataSourceList.indexOf(pictures[i]));
                }
                RequestMoteChangeCard(urls, qiNiuUpLoad.imageId.get(dataSourceList.size() - 1));
            }
        };
        for (String path : dataSourceList) {
            qiNiuUpLoad.RequestFileToken(path, sessiontoken, dataSourceList);
        }
    }

    /**
     * 保存模卡
     */
    private void RequestMoteChangeCard(String[] urls, String card) {
        // Slot 0 goes out as the cover and slots 1 to 6 are joined with commas, e.g. ids p1 to p6
        // become "p1,p2,p3,p4,p5,p6".
        RequestBody body = new FormBody.Builder()
                .add("api", "Mote.ChangeCard")
                .add("tokenId", sessiontoken)
                .add("cardCover", urls[0])
                .add("cardPictures", TextUtils.join(",", Arrays.copyOfRange(urls, 1, urls.length)))
                .add("card", card)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyToast.showText("保存失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                // Parsing is posted to the Handler created in initView, so the toast and the
                // activity start run on that Handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMoteChangeCardJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析保存模卡的JSON，回到模特主页显示新的模卡
     */
    private void parseMoteChangeCardJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // Success is read through AdBean, then the same JSON is parsed again as PhotographerBean
        // so that the saved card can be passed on.
        if (adBean.Success) {
            MyToast.showText("保存成功");
            PhotographerBean bean = gson.fromJson(json, PhotographerBean.class);
            Intent intent = new Intent(this, MoTe_ZhuYe_Activity.class);
            intent.putExtra("moteId", bean.Id);
            intent.putExtra("bean", bean);
            intent.putExtra("sign", true);
            startActivity(intent);
            // This screen finishes after opening the home page, so Back does not return to the
            // editor.
            finish();
        } else {
            MyToast.showText("保存失败");
        }
    }
}
