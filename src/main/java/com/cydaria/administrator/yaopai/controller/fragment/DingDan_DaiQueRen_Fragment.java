/*
 * Lists the orders waiting for reception for the current session. The row button either accepts an
 * order or opens a refund screen, depending on the stored Type. initData reads Type and the
 * session token, picks the search API and posts a form request. The OkHttp callback hands the
 * response body to the handler, so parsing and adapter binding run on the handler's thread. The
 * parsed list in resultList is shared by the adapter, the row click listener and the action
 * methods, which all index it by list position. Accepting an order posts a second request; on a
 * Success response that order is dropped from resultList and the list is rebound.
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
import com.cydaria.administrator.yaopai.controller.activity.OrderTuiKuanActivity;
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

public class DingDan_DaiQueRen_Fragment extends BaseFragment{

    private MyAdapter adapter;

    private OkHttpClient okHttpClient;
    /**
     * Created in initView without a Looper argument, so it posts to the looper of the thread that
     * called initView; both response callbacks rely on it to leave OkHttp's worker thread before
     * touching views.
     */
    private Handler handler;
    private AdBean orderBean;
    /**
     * Stays null until the first search response is parsed, and becomes null again if that
     * response cannot be parsed.
     */
    private ArrayList<AdBean.ADresultBean> resultList;
    @ViewInject(R.id.lv_order)
    ListView lv_order;
    private String api;
    private int type;
    private String sessionToken;
    /**
     * Written by jiedan just before RequestOrderReception reads it as the "id" form value.
     */
    private String dingdan_id;
    private String orderId;

    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;
    /**
     * Assigned only inside getView, so it holds the text from the last bound row, or null if no
     * row has been bound yet.
     */
    private String OrderState;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_daifukuan);
        ViewUtils.inject(this, view);
        okHttpClient = new OkHttpClient();

        handler = new Handler();
        return view;
    }

    @Override
    public void initData() {

        // Defaults to 0 when nothing is stored, which selects the user branch below.
        type = (int) SPUtils.getParam(UiUtils.getContext(), "Type",0);

        if ( type != 0) {
            // type非零表示摄影师状态；请求Order.InSearch
            api = "Order.InSearch";
        }else {
            // type为零表示用户状态；请求Order.OutSearch
            api = "Order.OutSearch" ;
        }

        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken","");
        RequestDaiQueRen();
        lv_order.setOnItemClickListener(onListViewItemClickListener);
    }

    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(UiUtils.getContext(),OrderDetailActivity.class);
            // The click position is used directly as the resultList index, because the adapter's
            // getItem and getItemId return nothing useful. Passing the bean as an extra compiles
            // only because ADresultBean is Serializable or Parcelable.
            intent.putExtra("bean", resultList.get(position));
            intent.putExtra("OrderState",OrderState);
                       startActivity(intent);
        }
    };

    private void RequestDaiQueRen() {

        // The state filter is fixed to WaitingReception, and fields names the columns that the
        // adapter and the detail screen read, such as Albums.Price, AppointedTime and
        // Photographer.NickName.
        RequestBody body = new FormBody.Builder()
                .add("api",api )
                .add("tokenId",sessionToken)
                .add("state","WaitingReception" )
                .add("fields","Id,AppointedTime,Albums.Price,BuyerName,BuyerTel,Price,BuyerMemo,Photographer.NickName,Albums.Cover,Albums.Title,Albums.AlbumsId,Photographer.Id,CompleteTime,RefundState,PaymentTime,Paid,UserId,BuyerMemo")

                .build();
        final Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the worker thread, and only once, since string() consumes the
        // stream.
        final String json = response.body().string();
        /**
         * 利用Handle机制将子线程的加载数据方法放到主线程来
         */
        handler.post(new Runnable() {
            @Override
            public void run() {
                parseDaiQueRenJson(json);
            }
        });
    }
    @Override
    public void onFailure(Call call, IOException e) {
        // A failure is only printed, so resultList and the background view stay as they were.
        System.out.println("post请求失败");
    }
});


    }

    private void parseDaiQueRenJson(String result) {
        Gson gson = new Gson();
        try {
            // Only JsonSyntaxException is caught; empty input also yields a null orderBean, which
            // the next line turns into a null list.
            orderBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        resultList = orderBean == null ? null : orderBean.Result;

        // The background is hidden only when at least one order arrived; nothing in this code
        // makes it visible again.
        if (resultList != null && resultList.size() != 0) {
            rl_bg.setVisibility(View.GONE);
        }
        // A fresh adapter is made on every parse; it reads resultList live rather than holding its
        // own copy.
        adapter = new MyAdapter();
        lv_order.setAdapter(adapter);
    }

    //退款点击响应方法
    public void tuikuan(int position) {
        Intent intent = new Intent(UiUtils.getContext(), OrderTuiKuanActivity.class);
        intent.putExtra("bean", resultList.get(position));
        startActivity(intent);
    }

    //与指定用户启动单聊，并保存摄影师昵称
    public void call(int position,String userId) {

        if (RongIM.getInstance() != null) {

            RongIM.getInstance().startPrivateChat(getActivity(), userId, "hello");
            // The saved nickname is always the row's photographer, even in photographer mode,
            // where the chat peer is the buyer.
            SPUtils.setParam(UiUtils.getContext(), "NickName", resultList.get(position).Photographer.NickName);
        }


    }

    //接单
    public void jiedan(int position) {

        // The field must be set before the request is built; reversing these two lines would send
        // the previous order's id, or null on the first accept.
        dingdan_id = resultList.get(position).Id;
        RequestOrderReception(resultList.get(position));
    }

    private void RequestOrderReception(final AdBean.ADresultBean order) {
        RequestBody body = new FormBody.Builder()
                .add("api", "Order.Reception")
                .add("tokenId", sessionToken)
                .add("id", dingdan_id)
                .add("approved", "true")
                .build();
        final Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The exact row object is captured so the same instance can be removed
                        // later, even if positions have shifted by the time the response arrives.
                        parseOrderReceptionJson(json, order);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    private void parseOrderReceptionJson(String result, AdBean.ADresultBean order) {
        Gson gson = new Gson();
        try {
            // This overwrites the search result kept in orderBean; only its Success flag is read
            // here.
            orderBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        if (orderBean != null && orderBean.Success) {
            Toast.makeText(UiUtils.getContext(), "接单成功", Toast.LENGTH_SHORT).show();
            // remove(Object) matches by equals, so passing the same instance removes that row:
            // three orders with the middle one accepted leave two.
            resultList.remove(order);
            // Setting the same adapter again makes the ListView re-read getCount and rebuild its
            // rows from the shortened list.
            lv_order.setAdapter(adapter);
        }
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows before the first response, or after a response that could not be parsed.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder mHolder = null;
            // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
            // the holder.
            if (convertView == null) {
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_order_daifukuan, null);
                mHolder = new Viewholder();
                mHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                mHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder.tv_callname = (TextView) convertView.findViewById(R.id.tv_callname);
                mHolder.iv_cancel = (ImageView) convertView.findViewById(R.id.iv_cancel);
                mHolder.rl_pay = (RelativeLayout) convertView.findViewById(R.id.rl_pay);
                mHolder.rl_call = (RelativeLayout) convertView.findViewById(R.id.rl_call);
                mHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                mHolder.tv_orderstate = (TextView) convertView.findViewById(R.id.tv_orderstate);
                mHolder.tv_tuikuan = (TextView) convertView.findViewById(R.id.tv_tuikuan);
                mHolder.tv_dfk_call = (TextView) convertView.findViewById(R.id.tv_dfk_call);


                convertView.setTag(mHolder);
            } else {
                mHolder = (Viewholder) convertView.getTag();
            }
            //显示退款/接单按钮，隐藏订单状态文字描述
            mHolder.tv_tuikuan.setVisibility(View.VISIBLE);
            mHolder.tv_orderstate.setVisibility(View.GONE);
            mHolder.tv_price.setText("￥" + resultList.get(position).Albums.Price);
            // Shows the first ten characters, so AppointedTime must have at least ten, or
            // substring throws StringIndexOutOfBoundsException.
            mHolder.tv_time.setText(resultList.get(position).AppointedTime.substring(0,10));
            mHolder.tv_name.setText(resultList.get(position).Albums.Title);

            mHolder.tv_callname.setText(resultList.get(position).Photographer.NickName);

            // A fixed processing query string is appended to the cover URL, and centerCrop fills
            // the image view.
            Glide.with(UiUtils.getContext())
                    .load(resultList.get(position).Albums.Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                    .centerCrop()
                    .into(mHolder.iv_image);

            //添加点击监听响应事件
            mHolder.tv_tuikuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type != 0) {
                        jiedan(position);
                    } else {
                        tuikuan(position);

                    }

                }
            });

            // In photographer mode the buyer's name replaces the nickname set a few lines above,
            // and the button reads as accept instead of refund.
            if (type != 0) {
                // type非零表示摄影师状态；设置“接单”按钮
                OrderState = "请摄影师接单";
                mHolder.tv_tuikuan.setText("接单");
                mHolder.tv_callname.setText(resultList.get(position).BuyerName);
                mHolder.tv_dfk_call.setText("联系客户:");

            } else {
                // type为零表示用户状态，设置“退款”按钮
                OrderState = "用户已付款，等待摄影师确认";
                mHolder.tv_tuikuan.setText("退款");
                mHolder.tv_callname.setText(resultList.get(position).Photographer.NickName);
                mHolder.tv_dfk_call.setText("联系摄影师:");
            }

            mHolder.tv_state.setText(OrderState);

            mHolder.rl_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat peer is the buyer's UserId in photographer mode and the
                    // photographer's Id in user mode.
                    if (type != 0) {
                        call(position,resultList.get(position).UserId);
                    } else {
                        call(position,resultList.get(position).Photographer.Id);
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Holds the child views found once per inflated row, so getView avoids repeated findViewById
     * calls.
     */
    class Viewholder {
        public ImageView iv_image;
        public TextView tv_price;
        public TextView tv_time;
        public TextView tv_name;
        public TextView tv_orderstate;
        public TextView tv_callname;
        public ImageView iv_cancel;
        public RelativeLayout rl_pay;
        public RelativeLayout rl_call;
        public TextView tv_state;
        public TextView tv_tuikuan;
        public TextView tv_dfk_call;
    }


}
