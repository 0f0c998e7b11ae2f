/*
 * Searches for models by a typed keyword. Tapping the search icon trims the field's text and, if
 * it is non-empty, posts a form request through OkHttp asynchronously. The callback reads the body
 * and hands the string through a Handler to that Handler's thread, where Gson parses it into an
 * AdBean. Its Result list becomes the shared moTeList, which backs both the list adapter and the
 * row click handler; a row click opens MoTe_ZhuYe_Activity with that entry's Id. initView must run
 * before any search, because it creates the client and the handler.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//模特搜索页面
@ContentView(R.layout.activity_mote_search)
public class MoTe_Search_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_search)
    ImageView iv_search;
    @ViewInject(R.id.lv_mote)
    ListView lv_mote;
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;
    /**
     * Holds the trimmed text from the last search tap; RequestMoteSearch reads this field when
     * building the form, so it must be assigned before that call.
     */
    private String key;
    private OkHttpClient okHttpClient;
    private Handler handler;
    /**
     * Replaced on each successful parse; the adapter and the click listener both read this field,
     * so they always see the latest result.
     */
    private ArrayList<AdBean.ADresultBean> moTeList;
    private AdBean MoteSearchBean;
    private String moteId;

    @Override
    protected void initView() {
        super.initView();
        okHttpClient = new OkHttpClient();
        // A no-argument Handler binds to the looper of the thread that constructs it, so work
        // posted from the OkHttp callback thread runs back on this one.
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();


    }

    @Override
    protected void initListener() {
        super.initListener();

        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                //输入模特名字，搜索模特
                key = et_search.getText().toString().trim();
                // The text is trimmed before the emptiness check, so input made only of spaces
                // gets the toast instead of a request.
                if (!TextUtils.isEmpty(key)) {
                    //请求模特搜索方式
                    RequestMoteSearch();
                } else {
                    //如果没有输入任何关键字为空，就提示
                    Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //请求模特搜索方式
    private void RequestMoteSearch() {
        //创建一个FormBody.Builder
        RequestBody body = new FormBody.Builder().
                add("api", "Mote.Search").
                add("fields", "Id,Height,Bust,Waist,Hips,NickName,Avatar,CityName,Tags.Name").
                add("key", key).
                build();

        //创建一个Request
        Request request = new Request.Builder().post(body).
                url("http://api.modelbooking.example/").
                build();

        //创建一个Call
        Call call = okHttpClient.newCall(request);
        //加入队列 异步操作;
        call.enqueue(new Callback() {
            //请求失败执行的方法
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }

            //请求成功之后执行的方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is read fully here on OkHttp's worker thread, and only the
                // resulting String is passed to the posted Runnable.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //解析模特搜索方式
                        parseMoteSearchJson(json);
                    }
                });
            }
        });

    }

    //解析模特搜索方式
    public void parseMoteSearchJson(String result) {
        Gson gson = new Gson();
        try {
            // On malformed JSON the method returns early, leaving the previous list, adapter and
            // empty-state view exactly as they were.
            MoteSearchBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        // Gson returns null for empty input, and a response without a Result field leaves that
        // field null; both cases stop here before the list is touched.
        if (MoteSearchBean == null || MoteSearchBean.Result == null) {
            return;
        }
        moTeList = MoteSearchBean.Result;
        //判断没有的搜索的人，就显示空的布局
        if (moTeList.size() != 0) {
            rl_bg.setVisibility(View.GONE);
        } else {
            rl_bg.setVisibility(View.VISIBLE);
        }
        // A fresh adapter is attached on every parse instead of notifying the old one, so the list
        // rebuilds from the new moTeList.
        lv_mote.setAdapter(new MoTeSearchAdapter());
        lv_mote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), MoTe_ZhuYe_Activity.class);
                // The position is used directly as an index into moTeList, the same index getView
                // uses to fill that row.
                moteId=moTeList.get(position).Id;
                intent.putExtra("moteId",moteId);
                startActivity(intent);
            }
        });


    }

    //模特搜索界面Adapter
    private class MoTeSearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return moTeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a newly inflated row has its child views looked up; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_motesearch, null);

                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_local = (TextView) convertView.findViewById(R.id.tv_local);
                holder.tv_tag1 = (TextView) convertView.findViewById(R.id.tv_tag1);
                holder.tv_tag2 = (TextView) convertView.findViewById(R.id.tv_tag2);
                holder.tv_height = (TextView) convertView.findViewById(R.id.tv_height);
                holder.tv_shape = (TextView) convertView.findViewById(R.id.tv_shape);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GlideUtils.setImageImg(moTeList.get(position).Avatar,holder.iv_image);

            holder.tv_name.setText(moTeList.get(position).NickName);
            holder.tv_local.setText(moTeList.get(position).CityName);
            // The Id is shown with a prefix, so an Id of 12 displays as "NO.12".
            holder.tv_tag1.setText("NO." + moTeList.get(position).Id);
            // Only the first tag is displayed; tv_tag2 is made visible only when the list has at
            // least one tag.
            if(moTeList.get(position).Tags.size()!=0){
                holder.tv_tag2.setVisibility(View.VISIBLE);
                holder.tv_tag2.setText(moTeList.get(position).Tags.get(0).Name);
            }
            holder.tv_height.setText(moTeList.get(position).Height + "cm");
            // The three measurements are joined by slashes, so a Bust of 86, Waist of 60 and Hips
            // of 88 display as "86/60/88", and a Height of 170 displays as "170cm" above.
            holder.tv_shape.setText(moTeList.get(position).Bust + "/" + moTeList.get(position).Waist + "/" + moTeList.get(position).Hips);

            return convertView;
        }
    }

    /**
     * Caches the seven child views of one row, so scrolling does not repeat findViewById on
     * recycled rows.
     */
    class ViewHolder {
        ImageView iv_image;
        TextView tv_name;
        TextView tv_local;
        TextView tv_tag1;
        TextView tv_tag2;
        TextView tv_height;
        TextView tv_shape;
    }
}
