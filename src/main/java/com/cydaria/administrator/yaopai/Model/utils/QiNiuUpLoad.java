/*
 * Uploads local images to Qiniu storage. RequestFileToken posts a form to the API server for an
 * upload token, the reply is parsed on the handler's thread, and that token drives the Qiniu put.
 * In multi-image mode each call adds a key to imageId and starts one upload. Finished uploads fill
 * qiniuMap by local path, and when every path in dataSourceList has a URL, imageId is rewritten in
 * list order and onComplete is posted.
 */
package com.cydaria.administrator.yaopai.Model.utils;

import android.os.Handler;

import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class QiNiuUpLoad {
    OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * The no-argument constructor binds to the creating thread's Looper, so this object has to be
     * built on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler();
    private String QNUrl;
    Map<String,String> qiniuMap = new LinkedHashMap<>();
    public List<String> imageId = new ArrayList<>();
    public Runnable onComplete;
    private String token;
    private String path;
    private boolean isSinglePhoto = false;
    private String singleQiNiuUrl;

    private String qiniuUrl;

    /**
     * Call once per path in dataSourceList, with that path as imagePath; completion is detected
     * only when every listed path has been uploaded.
     */
    public void RequestFileToken(final String imagePath, String sessiontoken, final ArrayList<String> dataSourceList) {
        RequestBody requestBody = new FormBody.Builder().
                add("api", "File.Token").
                add("tokenId", sessiontoken).
                add("type", "user").
                build();
        Request request = new Request.Builder().post(requestBody).url("https://api.photo-service.example/").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // A failed token request does nothing, so that path is never uploaded and onComplete
            // never fires.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseFileTokenJson(json, imagePath, dataSourceList);


                    }
                });

            }
        });


    }

    private void parseFileTokenJson(String json, final String imagePath, final ArrayList<String> dataSourceList) {
        final Gson gson = new Gson();
        Article article = gson.fromJson(json, Article.class);
        token = article.Token;
        UploadManager uploadManager = new UploadManager();

        final String key = System.currentTimeMillis() + ".jpeg";
        if (!isSinglePhoto) {
            // The key is the millis, an underscore and the count of earlier keys, e.g.
            // <millis>_2.jpeg for the third image, so keys stay distinct within one millisecond.
            String keyId = System.currentTimeMillis() + "_" + imageId.size() + ".jpeg";
            imageId.add(keyId);
            getUpimg(imagePath, keyId, dataSourceList);
        } else {
            // Single-photo mode uploads the file at path under a plain millisecond key and keeps
            // the returned Url only in singleQiNiuUrl.
            if (path != null) {
                uploadManager.put(new File(path), key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                                //res包含hash、key等信息，具体字段取决于上传策略的设置
                                singleQiNiuUrl = response == null ? "" : response.optString("Url");
                            }
                        }, new UploadOptions(null, "test-type", true, null, null));
            } else {
                MyToast.showText("请先上传照片");
            }
        }

    }


    public void getUpimg(final String imagePath, final String keyId, final ArrayList<String> dataSourceList) {


        new Thread() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();

                uploadManager.put(imagePath, keyId, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // A null response records an empty string, so a failed upload
                                // still counts toward completion.
                                qiniuUrl = res == null ? "" : res.optString("Url");
                                qiniuMap.put(imagePath, qiniuUrl);
                                // Duplicate paths in dataSourceList collapse to one map key, so
                                // the sizes never match and onComplete is never posted.
                                if (qiniuMap.size() == dataSourceList.size()) {
                                    // Puts each path's URL into imageId at that path's list index,
                                    // so list [a, b] with b finishing first still yields [url of
                                    // a, url of b]. The slots exist because each RequestFileToken
                                    // call added one.
                                    for (int i = 0; i < dataSourceList.size(); i++) {
                                        Iterator<Map.Entry<String, String>> iterator = qiniuMap.entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry<String, String> entry = iterator.next();
                                            if (dataSourceList.get(i).equals(entry.getKey())) {
                                                imageId.set(i, entry.getValue());
                                                QNUrl = QNUrl + imageId.get(i) + ",";
                                            }
                                        }

                                    }
                                    handler.post(onComplete);
                                }
                            }
                        }, new UploadOptions(null, null, false,
                                new UpProgressHandler() {
                                    @Override
                                    public void progress(String key, double percent) {
                                    }
                                }, null));
            }
        }.start();

    }
}
