/*
 * Shows the user's completed orders in a list, fetched from a form-POST API. A stored "Type" flag
 * picks the API (nonzero means Order.InSearch, zero means Order.OutSearch) and whether rows show
 * and chat with the buyer or the photographer. initView builds the HTTP client and a main-thread
 * Handler. initData reads preferences and starts the request. The reply is posted back to the main
 * thread and parsed into resultList, which the adapter, row click, delete, call and payOrder all
 * index by position. Each row's cancel icon sends a cancel request and drops the row at once.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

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
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.OrderDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.PayActivity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DingDan_YiWanCheng_Fragment extends BaseFragment {
    @ViewInject(R.id.lv_order)
    ListView lv_order;
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;

    private String CurrentId;
    /**
     * Read from preference key "Type" with default 0. Nonzero selects the in-search API, customer
     * labels and the buyer as chat target; zero selects the out-search API and the photographer.
     */
    private int type;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String api;
    private String sessionToken;
    /**
     * Written by both the list parse and the cancel parse. After a cancel reply it holds that
     * reply, while resultList keeps the rows from the earlier list reply.
     */
    private AdBean orderBean;
    /**
     * Rows shared by every position-based method here. It is null until a reply is parsed, and
     * also when parsing fails or the reply has no Result.
     */
    private ArrayList<AdBean.ADresultBean> resultList;
    private MyAdapter adapter;
    /**
     * Set by delete or payOrder just before use. RequestOrderCancel reads it synchronously while
     * building its form.
     */
    private String orderId;
    /**
     * Overwritten by every getView call, so it holds the state text of the last bound row. Here
     * that is always the fixed completed text, which the row click passes to the detail screen.
     */
    private String OrderState;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_daifukuan);
        // Binds lv_order and rl_bg, which must happen before initData touches them.
        ViewUtils.inject(this, view);
        okHttpClient = new OkHttpClient();
        // The Handler is created on the thread running initView, the UI thread, so Runnables
        // posted from OkHttp callbacks run where views may be changed.
        handler = new Handler();
        return view;
    }

    @Override
    public void initData() {
        // An unset "Type" gives 0, so the out-search API and photographer labels are used.
        type = (int) SPUtils.getParam(UiUtils.getContext(), "Type", 0);
        CurrentId = (String) SPUtils.getParam(UiUtils.getContext(), "CurrentId", "");
        if (type != 0) {
            api = "Order.InSearch";
        } else {
            api = "Order.OutSearch";
        }
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        // The request is asynchronous and returns at once. The click listener is attached now, but
        // rows only exist after the reply installs an adapter.
        RequestYiWanCheng();
        lv_order.setOnItemClickListener(onListViewItemClickListener);
    }


    private void RequestYiWanCheng() {
        // "state" limits the search to completed orders. "fields" limits each row to the
        // properties that getView, the click and payOrder read.
        RequestBody requestBody = new FormBody.Builder()
                .add("api", api)
                .add("tokenId", sessionToken)
                .add("state","Completed")
                .add("fields","Id,AppointedTime,Albums.Price,BuyerName,BuyerTel,Price,BuyerMemo,Photographer.NickName," +
                        "Albums.Cover,Albums.Title,Albums.AlbumsId,Photographer.Id,CompleteTime,RefundState,UserId")
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(requestBody).url("https://api.photoapp.example/").build();
        Call okCall = okHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, not the UI thread.
        okCall.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read off the main thread, and only the string crosses to the
                // Handler. Any HTTP status reaches the parse step.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    public void run() {
                        parseYiWanChengJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 便于调试 打印出问题
                System.out.println("post请求失败");
            }
        });

    }

    /**
     * Malformed JSON leaves orderBean and resultList null, and an adapter is still installed whose
     * getCount returns 0. rl_bg is hidden only when at least one row came back, so an empty result
     * keeps the background showing.
     */
    private void parseYiWanChengJson(String result) {
        Gson gson = new Gson();
        try {
            orderBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        resultList = orderBean == null ? null : orderBean.Result;
        if (resultList != null && resultList.size() != 0) {
            rl_bg.setVisibility(View.GONE);
        }
        adapter = new MyAdapter();
        lv_order.setAdapter(adapter);
    }

    private void RequestOrderCancel() {
        RequestBody requestBody = new FormBody.Builder()
                .add("api", "Order.Cancel")
                .add("tokenId", sessionToken)
                .add("id", orderId)
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(requestBody).url("https://api.photoapp.example/").build();
        Call okCall = okHttpClient.newCall(request);
        okCall.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    public void run() {
                        parseOrderCancelJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 便于调试 打印出问题
                System.out.println("post请求失败");
            }
        });

    }

    private void parseOrderCancelJson(String result) {
        Gson gson = new Gson();
        orderBean = gson.fromJson(result, AdBean.class);
        // Only a reply with Success true shows the toast. Any other reply shows nothing, and the
        // row has already been removed by delete.
        if (orderBean.Success) {
            Toast.makeText(UiUtils.getContext(), "取消成功", Toast.LENGTH_SHORT).show();
        }
    }

    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener
            () {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(UiUtils.getContext(), OrderDetailActivity.class);
            // The list has no header, so position indexes resultList directly.
            intent.putExtra("bean", resultList.get(position));
            intent.putExtra("OrderState",OrderState);
            startActivity(intent);
        }

    };

    /**
     * Rows are read straight from resultList by position. getItem and getItemId are not used by
     * this screen and return null and 0.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultList == null ? 0 : resultList.size();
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
        public View getView(final int i, View v, ViewGroup parent) {
            Viewholder holder;
            // A view is inflated only when none is recycled. Its holder is stored in the tag so
            // reuse skips findViewById.
            if (v == null) {
                v = View.inflate(UiUtils.getContext(), R.layout.lv_item_order_daifukuan, null);
                holder = new Viewholder();
                holder.iv_image = (ImageView) v.findViewById(R.id.iv_image);
                holder.tv_price = (TextView) v.findViewById(R.id.tv_price);
                holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
                holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
                holder.tv_callname = (TextView) v.findViewById(R.id.tv_callname);
                holder.iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
                holder.rl_pay = (RelativeLayout) v.findViewById(R.id.rl_pay);
                holder.rl_call = (RelativeLayout) v.findViewById(R.id.rl_call);
                holder.tv_state = (TextView) v.findViewById(R.id.tv_state);
                holder.tv_dfk_call = (TextView) v.findViewById(R.id.tv_dfk_call);
                v.setTag(holder);
            } else {
                holder = (Viewholder) v.getTag();
            }

            holder.tv_price.setText("￥" + resultList.get(i).Albums.Price);
            // Shows the first ten characters of AppointedTime. A value shorter than ten characters
            // throws StringIndexOutOfBoundsException.
            holder.tv_time.setText(resultList.get(i).AppointedTime.substring(0, 10));
            holder.tv_name.setText(resultList.get(i).Albums.Title);
            // This name is replaced below by the type-dependent branch.
            holder.tv_callname.setText(resultList.get(i).Photographer.NickName);

            String state = resultList.get(i).RefundState;

            holder.tv_state.setText("该订单已完成");

            // Nonzero type shows the buyer's name with a customer label; zero shows the
            // photographer's nickname.
            if (type != 0) {
                holder.tv_callname.setText(resultList.get(i).BuyerName);
                holder.tv_dfk_call.setText("联系客户:");
            } else {
                holder.tv_callname.setText(resultList.get(i).Photographer.NickName);
                holder.tv_dfk_call.setText("联系摄影师:");
            }
            OrderState = (String) holder.tv_state.getText();
            Glide.with(UiUtils.getContext())
                    .load(resultList.get(i).Albums.Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                    .centerCrop()
                    .into(holder.iv_image);

            // A new listener is set on each bind, so a recycled view cancels the row at its
            // current position i.
            holder.iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(i);
                }
            });

            // The pay area is always hidden on completed orders.
            holder.rl_pay.setVisibility(View.GONE);
            //聊天
            holder.rl_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat target id is the order's UserId for nonzero type, else the
                    // photographer's Id.
                    if (type != 0) {
                        call(i, resultList.get(i).UserId);
                    } else {
                        call(i, resultList.get(i).Photographer.Id);
                    }
                }
            });
            return v;
        }
    }

    class Viewholder {
        public ImageView iv_image;
        public ImageView iv_cancel;
        public TextView tv_price;
        public TextView tv_time;
        public TextView tv_name;
        public TextView tv_callname;
        public RelativeLayout rl_pay;
        public RelativeLayout rl_call;
        public TextView tv_state;
        public TextView tv_dfk_call;
    }

    /*
    * 取消订单
    * */
    public void delete(int i) {
        // The cancel request is only queued. The row is removed locally right away without waiting
        // for the reply, and re-setting the same adapter redraws the list with the shifted
        // positions.
        orderId = resultList.get(i).Id;
        RequestOrderCancel();
        resultList.remove(i);
        lv_order.setAdapter(adapter);
    }

    /*
    * 联系摄影师
    * */
    public void call(int i, String userId) {

        // Chat starts only when RongIM returns an instance. The photographer's nickname is stored
        // under "NickName" even when type is nonzero and the chat goes to the buyer.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(getActivity(), userId, "hello");
            SPUtils.setParam(UiUtils.getContext(), "NickName", resultList.get(i).Photographer.NickName);
        }

    }

    /*
    * 支付订单
    * */
    public void payOrder(int i) {
        // Price is parsed with Double.parseDouble, so a non-numeric Price throws
        // NumberFormatException. The date is cut to ten characters as in getView, and coupon is
        // always 0.0.
        orderId = resultList.get(i).Id;
        Intent intent = new Intent(UiUtils.getContext(), PayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("nickname", resultList.get(i).Photographer.NickName);
        intent.putExtra("date", resultList.get(i).AppointedTime.substring(0, 10));
        intent.putExtra("Price", Double.parseDouble(resultList.get(i).Price));
        intent.putExtra("Title", resultList.get(i).Albums.Title);
        intent.putExtra("name", resultList.get(i).BuyerName);
        intent.putExtra("tel", resultList.get(i).BuyerTel);
        intent.putExtra("content", resultList.get(i).BuyerMemo);
        intent.putExtra("coupon", 0.0);
        startActivity(intent);

    }
}
