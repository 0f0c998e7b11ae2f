/*
 * Lists the makeup artists that match a tag id passed in the intent: initData posts a
 * MakeupArtist.Search form request, the response moves to the main thread through the Handler, and
 * its Result list feeds MyDetailAdapter with one row per artist. Tapping a row opens
 * HuaZhuangShi_ZhuYe_Activity with that artist's Id under the extra hzsId. For each row the
 * adapter derives a count of years from the artist's EntryDate; changeEntryDate and getView pass
 * that value through adapter fields, so changeEntryDate must run before the text is set.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 化妆师列表页面
 */
@ContentView(R.layout.fragment_faxian_huazhuangshi)
public class HuaZhuangShi_List_Activity extends BaseActivity {
    @ViewInject(R.id.lv_makeuplist)
    ListView lv_makeuplist;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.ll_titlebar)
    RelativeLayout ll_titlebar;
    private Handler handler;
    /**
     * Tag id from the intent extra Id, sent as the tags parameter of the search.
     */
    private String id;
    private AdBean adBean;
    private OkHttpClient okHttpClient;
    private String hzsId;
    /**
     * Whole years since entry, recomputed by changeEntryDate for each row being bound.
     */
    private long entryDate;
    private ArrayList<AdBean.ADresultBean> HuaZhuangShiresultBeanList;
    private PhotographerBean PhotographerBean;


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        id = intent.getStringExtra("Id");
        ll_titlebar.setVisibility(View.VISIBLE);
        RequestHuaZhuangShi();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //获取服务端的数据
    private void RequestHuaZhuangShi() {

        // 创建一个请求实体对象 RequestBody
        RequestBody body = new FormBody.Builder()
                .add("api", "MakeupArtist.Search")
                .add("fields", "NickName,Avatar,Id,Signature,CityName,Views,Marks,TotalAlbums,Tags.Name,EntryDate")
                .add("tags", id)
                .build();

        // 创建一个请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("http://api.photoapp.example/")
                .build();

        // 发送请求获取响应
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            // 请求失败了
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only printed, and the list never gets an adapter.
                System.out.println("post请求失败");
            }

            // 请求成功
            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // string() reads the whole body here on OkHttp's worker thread, before the text is
                // passed to the main thread.
                final String json = response.body().string();
                // 将非主线程转化为主线程，将json取到的数据交给parseHuaZhuangShiJson方法解析
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseHuaZhuangShiJson(json);

                    }
                });

            }

        });

    }

    //解析获取到的数据
    private void parseHuaZhuangShiJson(String json) {
        //第三方谷歌解析
        Gson gson = new Gson();
        //封装JSON
        adBean = gson.fromJson(json, AdBean.class);
        // The adapter and the click listener read this field by reference, so it is assigned
        // before either is created.
        HuaZhuangShiresultBeanList = adBean.Result;
        //列表部分的展示
        lv_makeuplist.setAdapter(new MyDetailAdapter());
        lv_makeuplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                Intent intent = new Intent(UiUtils.getContext(), HuaZhuangShi_ZhuYe_Activity.class);
                // Position i indexes Result directly because this list has no header view.
                hzsId = HuaZhuangShiresultBeanList.get(i).Id;
                intent.putExtra("hzsId", hzsId);
                startActivity(intent);

            }
        });
    }

    public class ViewHolder {
        public ImageView Cover;
        public TextView Name;
        public TextView City;
        public TextView Signature;
        public TextView Tags;
        public TextView Albums;
        public TextView Price;
        public TextView Marks;
    }

    /**
     * Binds each search result to a row; strEntryDate is written by changeEntryDate and read by
     * getView right after the call for the same row.
     */
    private class MyDetailAdapter extends BaseAdapter {
        private String strEntryDate;
        private long LongEntryDate;
        private long currentTime;

        @Override
        public int getCount() {

            return HuaZhuangShiresultBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            if (view == null) {
                vh = new ViewHolder();
                view = View.inflate(UiUtils.getContext(), R.layout.lv_makeupartist_list, null);
                vh.Name = (TextView) view.findViewById(R.id.tv_name);
                vh.City = (TextView) view.findViewById(R.id.tv_city);
                vh.Signature = (TextView) view.findViewById(R.id.tv_qianming);
                vh.Tags = (TextView) view.findViewById(R.id.tv_tags);
                vh.Albums = (TextView) view.findViewById(R.id.tv_albumsnum);
                vh.Price = (TextView) view.findViewById(R.id.tv_price);
                vh.Marks = (TextView) view.findViewById(R.id.tv_marks);

                vh.Cover = (ImageView) view.findViewById(R.id.iv_albums);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }


            //设置每一条目录的图片，姓名。员工，等资料
            vh.Name.setText(HuaZhuangShiresultBeanList.get(i).NickName);
            vh.City.setText(HuaZhuangShiresultBeanList.get(i).CityName);
            vh.Signature.setText(HuaZhuangShiresultBeanList.get(i).Signature);
            // 标签的独立使用的化妆师
            String tag = "";
            // Joins tag names with the enumeration comma and no separator after the last one, so
            // tags A, B and C give A、B、C, and no tags give an empty string.
            for (int j = 0; j < HuaZhuangShiresultBeanList.get(i).Tags.size(); j++) {
                String mtag = HuaZhuangShiresultBeanList.get(i).Tags.get(j).Name;

                if (j == HuaZhuangShiresultBeanList.get(i).Tags.size() - 1) {
                    tag = tag + mtag;
                } else {
                    tag = tag + mtag + "、";
                }
            }
            //进行时间变化
            changeEntryDate(i);
            vh.Tags.setText(tag);
            vh.Albums.setText("作品  " + HuaZhuangShiresultBeanList.get(i).TotalAlbums);
            // The seniority text uses strEntryDate as changeEntryDate left it for this row.
            vh.Price.setText("资历  " + strEntryDate + "年");
            vh.Marks.setText("粉丝  " + HuaZhuangShiresultBeanList.get(i).Marks);


            // The avatar is loaded through GlideUtils with resize parameters appended to its URL.
            GlideUtils.setImageImg(HuaZhuangShiresultBeanList.get(i).Avatar + "?imageView2/1/w/200/h/200/q/75/format/jpg", vh.Cover);

            return view;
        }

        /**
         * Removes every -, T and : from EntryDate, so a value shaped like yyyy-MM-ddTHH:mm:ss
         * becomes yyyyMMddHHmmss before UiUtils.dateTimeMs turns it into a millisecond string that
         * is parsed as a long.
         */
        private void changeEntryDate(int i) {
            if (HuaZhuangShiresultBeanList.get(i).EntryDate != null) {
                String EntryDateMillis = HuaZhuangShiresultBeanList.get(i).EntryDate.replace("-", "").replace("T", "").replace(":", "");
                LongEntryDate = Long.parseLong(UiUtils.dateTimeMs(EntryDateMillis));
                currentTime = System.currentTimeMillis();
                //毫秒差换算为年（按365天计）
                entryDate = (currentTime - LongEntryDate) / 1000 / 1000 / 31536;
                // The three divisions together divide by 31,536,000,000 ms per 365-day year, so a
                // gap of 63,072,000,000 ms gives 2, and integer division drops any partial year.
                strEntryDate = String.valueOf(entryDate);
                // A gap shorter than a full year gives 0, which is shown as 1, so a first-year
                // artist reads one year.
                if (strEntryDate.equals("0"))
                    strEntryDate = "1";
            }

        }
    }


}
