/*
 * Loads all of the signed-in user's funds records and lists each one with a type label, a signed
 * amount and a date. Tapping a row opens QianBao_MingXi_Detail with that record as the "bean"
 * extra. The HTTP client and Handler are created in initView, and initData then reads the session
 * token and sends the request. The response is posted to the Handler, which stores resultList; the
 * adapter and the click listener both index into it by position.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.QianBao_MingXi_Detail;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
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

public class QianBao_QuanBu_Fragment extends BaseFragment {

    private OkHttpClient okHttpClient;
    private Handler handler;
    private String sessionToken;
    private ArrayList<AdBean.ADresultBean> resultList;
    private AdBean orderBean;
    /**
     * Written by getView for each row and shared across rows, so a record whose FundsType matches
     * none of the three known values is shown with the label of the previously bound row.
     */
    private String type;

    @ViewInject(R.id.lv_mingxi)
    ListView lv_mingxi;

    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;

    /**
     * 初始化View
     */
    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_qianbao);
        ViewUtils.inject(this, view);
        okHttpClient = new OkHttpClient();
        // The Handler binds to the thread running initView, so parsing and adapter setup run there
        // instead of on the network thread.
        handler = new Handler();
        return view;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Falls back to an empty string when no token is stored; the request is sent either way.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        lv_mingxi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), QianBao_MingXi_Detail.class);
                // resultList positions match the rows because the adapter shows every record
                // unfiltered.
                intent.putExtra("bean", resultList.get(position));
                startActivity(intent);
            }
        });
        RequestUserFundsRecordsSearch();
    }

    private void RequestUserFundsRecordsSearch() {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "UserFunds.RecordsSearch")
                .add("tokenId", sessionToken)
                .add("fields", "Id,Amount,CreationTime,AssociatedId,FundsType")
                .build();
        Request.Builder builder = new Request.Builder()
                .post(formBody)
                .url("https://api.photoapp.example/");
        Request request = builder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread, and only the resulting string is posted.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserFundsRecordsSearchJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only printed; the list gets no adapter and rl_bg stays visible.
                System.out.println("post请求失败");
            }
        });
    }

    private void parseUserFundsRecordsSearchJson(String result) {
        Gson gson = new Gson();
        orderBean = gson.fromJson(result, AdBean.class);
        resultList = orderBean.Result;
        // Parsing stops only when Result is null; an empty list still sets an adapter with zero
        // rows.
        if (resultList == null) return;
        // rl_bg is hidden when at least one record exists.
        if (resultList.size() != 0) {
            rl_bg.setVisibility(View.GONE);
        }
        lv_mingxi.setAdapter(new MyMingXiAdapter());
    }

    private class MyMingXiAdapter extends BaseAdapter {

        public int getCount() {
            return resultList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            Viewholder holder;
            if (convertView == null) {
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_mingxi, null);
                holder = new Viewholder();
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (Viewholder) convertView.getTag();
            }
            // Compensative and Order records show a plain amount and Withdrew records show a minus
            // sign; any other type leaves the price text unchanged, which on a recycled row is the
            // previous row's price.
            if (resultList.get(position).FundsType.equals("Compensative")) {
                type = "补偿";
                holder.tv_price.setText("￥" + resultList.get(position).Amount);
            } else if (resultList.get(position).FundsType.equals("Order")) {
                type = "收入";
                holder.tv_price.setText("￥" + resultList.get(position).Amount);
            } else if (resultList.get(position).FundsType.equals("Withdrew")) {
                type = "提现";
                holder.tv_price.setText("-￥" + resultList.get(position).Amount);
            }
            holder.tv_type.setText(type);
            // Keeps the first ten characters of CreationTime, so a value shorter than ten
            // characters makes substring throw.
            holder.tv_time.setText(resultList.get(position).CreationTime.substring(0, 10));
            return convertView;
        }
    }

    class Viewholder {
        public TextView tv_type;
        public TextView tv_time;
        public TextView tv_price;
    }
}
