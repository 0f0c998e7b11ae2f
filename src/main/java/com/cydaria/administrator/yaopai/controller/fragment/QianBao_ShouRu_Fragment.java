/*
 * Shows the account's income records as a list. initView inflates the layout, injects the
 * annotated views and creates the HTTP client and a Handler. initData then reads the stored
 * session token, installs the row click listener and starts the UserFunds.RecordsSearch request.
 * The asynchronous reply is handed back through the Handler to parseUserFundsRecordsSearchJson,
 * which keeps only the records whose FundsType is "Order" in orderList. orderList is the state
 * shared by the adapter and by the click listener, which passes the chosen record to
 * QianBao_MingXi_Detail.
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

public class QianBao_ShouRu_Fragment extends BaseFragment {
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;
    @ViewInject(R.id.lv_mingxi)
    ListView lv_mingxi;
    private String type;

    private String sessionToken;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean orderBean;
    /**
     * Holds the filtered records the list shows; it is null until a parse succeeds and is rebuilt
     * from scratch on each parse.
     */
    private ArrayList<AdBean.ADresultBean> orderList;
    private ArrayList<AdBean.ADresultBean> resultList;
    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_qianbao);
        ViewUtils.inject(this, view);
        okHttpClient = new OkHttpClient();
        // new Handler() binds to the Looper of the thread calling initView, so code posted from
        // the network callback later runs on that thread instead of on the OkHttp worker thread.
        handler=new Handler();
        return view;
    }

    @Override
    public void initData() {
        // Falls back to the default given here when no token is stored; the request is sent either
        // way.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        lv_mingxi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), QianBao_MingXi_Detail.class);
                // putExtra accepts the record only because ADresultBean is Serializable or
                // Parcelable; position indexes orderList directly, which matches the rows because
                // the adapter reads the same list.
                intent.putExtra("bean", orderList.get(position));
                startActivity(intent);
            }
        });

        RequestUserFundsRecordsSearch();
    }

    /**
     * 账户明细
     */
    private void RequestUserFundsRecordsSearch() {

        // Form-encoded POST body: api names the server operation, and fields lists the properties
        // requested, of which Amount, CreationTime and FundsType are read below.
        RequestBody requestBody = new FormBody.Builder().add("api", "UserFunds.RecordsSearch")
                .add("tokenId",sessionToken)
                .add("fields", "Id,Amount,CreationTime,AssociatedId,FundsType")
                .build();

        Request request = new Request.Builder().post(requestBody).url("https://api.photoapp.example/").build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string on the worker thread, and only that string is
                // posted to the Handler for parsing.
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
                // Only logs the failure; orderList, rl_bg and the list are left as they were.
                System.out.println("post请求失败");
            }
        });
    }

    private void parseUserFundsRecordsSearchJson(String result) {
        Gson gson =new Gson();
        orderBean = gson.fromJson(result, AdBean.class);
        resultList = orderBean.Result;
        // A reply without Result returns before orderList is built or an adapter is set.
        if (resultList == null) return;

        orderList= new ArrayList<>();

        for (int i = 0; i <resultList.size() ; i++) {
            // Each record needs a non-null FundsType or equals throws; for example, records typed
            // Order, Withdrew, Order keep indexes 0 and 2.
            if(resultList.get(i).FundsType.equals("Order")){
                orderList.add(resultList.get(i));
            }
        }
        // rl_bg stays as inflated when no record matched and is hidden as soon as at least one
        // record is kept.
        if(orderList.size()!=0){
            rl_bg.setVisibility(View.GONE);
        }
        // Each parse creates a new adapter that reads orderList directly, so it must be set only
        // after the list is filled.
        lv_mingxi.setAdapter(new MyMingXiAdapter());
    }


    class Viewholder{
        public TextView tv_type;
        public TextView tv_time;
        public TextView tv_price;
    }
    private class MyMingXiAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return orderList.size();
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
            Viewholder viewholder = null;

            if(convertView==null){
                convertView =View.inflate(UiUtils.getContext(), R.layout.lv_item_mingxi,null);
                viewholder =new Viewholder();
                viewholder.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
                viewholder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
                viewholder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
                convertView.setTag(viewholder);
            }else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // Amount is concatenated as it is, so an Amount of 50 shows as ￥50.
            viewholder.tv_price.setText("￥"+orderList.get(position).Amount);
            viewholder.tv_type.setText("收入");
            // Keeps the first ten characters of CreationTime, for example the YYYY-MM-DD part of
            // an ISO-style timestamp; CreationTime must be non-null and at least ten characters
            // long.
            viewholder.tv_time.setText(orderList.get(position).CreationTime.substring(0,10));
            return convertView;
        }
    }
}
