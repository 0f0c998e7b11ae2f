/*
 * Lists the signed-in user's orders that are in the shooting stage, meaning paid and awaiting
 * delivery or delivered and awaiting acceptance, and lets each row trigger the next step. initData
 * reads the user type and token from SPUtils, picks the search API by type and posts an OkHttp
 * form request. The response is passed back through handler, parsed with Gson into resultList, and
 * bound to the ListView by MyAdapter. Row buttons call back into the fragment: photographers
 * (non-zero type) confirm delivery, customers confirm acceptance or open the refund screen, and
 * both can start a RongIM private chat. resultList is shared by the adapter, the click handlers
 * and every action method.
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

/**
 * 拍摄中订单Fragment
 */
public class DingDan_PaiSheZhong_Fragment extends BaseFragment {
    /**
     * Filled by ViewUtils.inject in initView, so it is null until that call has run.
     */
    @ViewInject(R.id.lv_order)
    ListView lv_order;
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;
    private AdBean adBean;
    private String api;
    private String sessionToken;
    private String CurrentId;
    private int type;//  用户类型，0为客户
    /**
     * Created in initView; network callbacks post to it, so parsing and view updates run on the
     * thread that built the fragment's views.
     */
    private Handler handler;
    private OkHttpClient okHttpClient;
    private MyAdapter adapter;
    /**
     * Holds whichever response was parsed last; the list, acceptance and delivery parsers all
     * overwrite it, and only the list parse feeds resultList.
     */
    private AdBean orderBean;
    /**
     * Null until the first list response arrives, and stays null if that response fails to parse;
     * adapter positions index straight into it.
     */
    private ArrayList<AdBean.ADresultBean> resultList;
    /**
     * Set just before each acceptance or delivery request and read while building that request's
     * body.
     */
    private String orderId;
    private String OrderState;
    private AdapterView.OnItemClickListener onListViewItemClickListener;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_daifukuan);
      // Must run before anything touches lv_order or rl_bg, because it assigns the @ViewInject
      // fields from this view.
      ViewUtils.inject(this,view);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        return view;
    }

    @Override
    public void initData() {
        // Type defaults to 0 when nothing is stored, so a user with no saved type is handled as a
        // customer.
        type = (Integer) SPUtils.getParam(UiUtils.getContext(), "Type", 0);
        CurrentId = (String) SPUtils.getParam(UiUtils.getContext(), "CurrentId", "");
        // A non-zero type (for example 1) selects Order.InSearch; 0 selects Order.OutSearch.
        if (type!=0){
            api = "Order.InSearch";
        }else{
            api = "Order.OutSearch";
        }
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        // 请求拍摄中的订单
        RequestPaiSheZhong();
        // Opens the detail screen with the bean at the clicked position and the status label
        // already drawn in that row, read back through the holder stored as the view's tag.
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), OrderDetailActivity.class);
                intent.putExtra("bean", resultList.get(position));
                intent.putExtra("OrderState", String.valueOf(((Viewholder) view.getTag()).tv_state.getText()));
                startActivity(intent);
            }
        });
    }

    /**
     * 请求拍摄中的订单
     */
    private void RequestPaiSheZhong() {
        // The state value joins two states with a comma, so one request returns both stages.
        // fields limits the reply to the properties the adapter and detail screen read.
        RequestBody body = new FormBody.Builder()
                .add("api", api)
                .add("tokenId", sessionToken)
                .add("state", "WaitingDelivery"+","+"WaitingAcceptance")
                .add("fields", "Id,AppointedTime,Albums.Price,BuyerName,BuyerTel,Price,BuyerMemo,Photographer.NickName,Albums.Cover,Albums.Title,Albums.AlbumsId,Photographer.Id,CompleteTime,RefundState,PaymentTime,Paid,UserId")
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.orders.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; the callbacks run on an OkHttp worker thread, so no view work
        // is done inside them directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only a console line is printed; the list and rl_bg keep their current
                // state.
                System.out.println("post请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, and only the finished string is
                // handed to the handler.
                final String json = response.body().string();
                // 更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                       parsePaiSheZhongJson(json);
                    }
                });
            }
        });

    }

    /**
     * 解析数据
     * @param result
     */
    private void parsePaiSheZhongJson(String result) {
        Gson gson = new Gson();
        try {
            // Malformed JSON becomes a null bean instead of an exception, so the code below only
            // has to check for null.
            orderBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        // resultList ends up null when parsing failed or the reply had no Result.
        resultList = orderBean == null ? null : orderBean.Result;
        // rl_bg is hidden only when at least one order came back; an empty or failed result leaves
        // it as laid out.
        if (resultList!=null&&resultList.size()!=0){
            rl_bg.setVisibility(View.GONE);
        }
        // getCount returns 0 for a null resultList, so binding a new adapter is harmless even when
        // nothing parsed.
        adapter = new MyAdapter();
        lv_order.setAdapter(adapter);
    }

    /**
     * i is the row position captured in getView; the order bean at that index is passed to the
     * refund screen.
     */
    public void tuikuan(int i) {
//       我要退款
        Intent intent = new Intent(UiUtils.getContext(), OrderTuiKuanActivity.class);
        intent.putExtra("bean",resultList.get(i));
        startActivity(intent);
    }

    /**
     * The chat starts only when RongIM.getInstance() is non-null. id is the chat partner, and i is
     * used only to save the photographer nickname from that row under "NickName".
     */
    public void call(int i, String id) {
        //进入融云会话界面
        if (RongIM.getInstance() != null) {
            // 启动单聊
            RongIM.getInstance().startPrivateChat(getActivity(), id, "hello");
            SPUtils.setParam(UiUtils.getContext(),"NickName",(resultList.get(i)).Photographer.NickName);
        }
    }

    /**
     * 确认收片
     */
    public void OrderAcceptance(int i) {
        // Stored in a field because RequestOrderAcceptance reads orderId instead of taking a
        // parameter.
        orderId = resultList.get(i).Id;
        RequestOrderAcceptance();
    }

    /**
     * 确认收片
     */
    private void RequestOrderAcceptance() {
        RequestBody body = new FormBody.Builder()
                .add("api", "Order.Acceptance")
                .add("tokenId",sessionToken)
                .add("id", orderId)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.orders.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                // 更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseOrderAcceptanceJson(json);
                    }
                });
            }
        });

    }

    /**
     * 解析数据
     * @param result
     */
    private void parseOrderAcceptanceJson(String result) {
        Gson gson = new Gson();
        try {
            orderBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        // Only a parsed reply with Success true counts as accepted; a null bean or a false flag
        // both show the other toast. On success the rows are redrawn from the current resultList.
        if (orderBean != null && orderBean.Success) {
            Toast.makeText(UiUtils.getContext(),"已确认收片",Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(UiUtils.getContext(), "摄影师尚未发片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 确认发片
     */
    public void OrderDelivery(int i) {
        // The bean itself is passed on so the success callback can change that same object's
        // State.
        orderId = resultList.get(i).Id;
        RequestOrderDelivery(resultList.get(i));
    }
    /**
     * 确认发片
     */
    private void RequestOrderDelivery(final AdBean.ADresultBean order) {
        // Same endpoint and token as the list request, but with api Order.Delivery and the id held
        // in orderId.
        RequestBody body = new FormBody.Builder()
                .add("api", "Order.Delivery")
                .add("tokenId",sessionToken)
                .add("id", orderId)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.orders.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                // 更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // order is the object held in resultList, so changing it in the parser
                        // changes what the adapter draws.
                        parseOrderDeliveryJson(json, order);
                    }
                });
            }
        });

    }
    /**
     * 解析数据
     * @param result
     */
    private void parseOrderDeliveryJson(String result, AdBean.ADresultBean order) {
        Gson gson = new Gson();
        try {
            orderBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        if (orderBean != null && orderBean.Success) {
            Toast.makeText(UiUtils.getContext(),"已确认发片",Toast.LENGTH_SHORT).show();
            OrderState = "已确认发片，等待客户收片";
            // Setting State to WaitingAcceptance makes getView show the delivered label for this
            // row after notifyDataSetChanged, without reloading the list.
            order.State = "WaitingAcceptance";
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(UiUtils.getContext(), "摄影师尚未发片", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 适配器
     */
    class MyAdapter extends BaseAdapter {
        private boolean flag;

        @Override
        public int getCount() {
            // Returns 0 while resultList is null, so the list draws no rows before data arrives or
            // after a failed parse.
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
        public View getView(final int i, View convertView, ViewGroup parent) {
            Viewholder holder;
            // A recycled row keeps the previous row's texts and listeners, so everything below is
            // set again on every call. Only a fresh row is inflated and given a new holder.
            if (convertView==null){
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_order_daifukuan, null);
                holder = new Viewholder();
                 holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_callname = (TextView) convertView.findViewById(R.id.tv_callname);
                holder.iv_cancel = (ImageView) convertView.findViewById(R.id.iv_cancel);
                holder.rl_pay = (RelativeLayout) convertView.findViewById(R.id.rl_pay);
                holder.rl_call = (RelativeLayout) convertView.findViewById(R.id.rl_call);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.tv_orderstate = (TextView) convertView.findViewById(R.id.tv_orderstate);
                holder.tv_tuikuan = (TextView) convertView.findViewById(R.id.tv_tuikuan);
                holder.tv_dfk_call = (TextView) convertView.findViewById(R.id.tv_dfk_call);
                convertView.setTag(holder);
            }else {

                    holder = (Viewholder) convertView.getTag();

            }
            holder.tv_price.setText("￥"+resultList.get(i).Albums.Price);
            // Keeps the first 10 characters of AppointedTime; for example, a 19-character
            // timestamp is cut to its leading 10. The value needs at least 10 characters, or
            // substring throws.
            holder.tv_time.setText((resultList.get(i).AppointedTime).substring(0,10));
            holder.tv_name.setText(resultList.get(i).Albums.Title);
            holder.tv_callname.setText(resultList.get(i).Photographer.NickName);
            // Glide loads asynchronously into the recycled ImageView, replacing any request still
            // bound to that view from its previous row.
            Glide.with(UiUtils.getContext()).load(resultList.get(i).Albums.Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1").centerCrop().into(holder.iv_image);
            // i is final, so each listener acts on the position this row was bound for.
            holder.tv_tuikuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tuikuan(i);
                }
            });
            // These branches override the tv_callname text set above: photographers see the
            // buyer's name, customers see the photographer's.
            if (type!=0) {
                holder.tv_tuikuan.setVisibility(View.GONE);
                holder.tv_orderstate.setText("确认发片");
                holder.tv_callname.setText(resultList.get(i).BuyerName);
                holder.tv_dfk_call.setText("联系客户:");
            }else {
                holder.tv_tuikuan.setVisibility(View.VISIBLE);
                holder.tv_orderstate.setText("确认收片");
                holder.tv_callname.setText(resultList.get(i).Photographer.NickName);
                holder.tv_dfk_call.setText("联系摄影师:");
            }
            // Only the exact state WaitingAcceptance gives the delivered label; any other value,
            // null included, shows the paid-and-waiting label.
            String state = "WaitingAcceptance".equals(resultList.get(i).State) ? "已确认发片，等待客户收片" : "客户已付款，等待摄影师发片";
            holder.tv_state.setText(state);
            // The same button confirms delivery for photographers and confirms acceptance for
            // customers.
            holder.rl_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type!=0) {
                        OrderDelivery(i);
                    }else {
                        OrderAcceptance(i);
                    }

                }
            });
            // Chat target: the customer's UserId when a photographer taps, the photographer's Id
            // when a customer taps.
            holder.rl_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type!=0) {
                        call(i,resultList.get(i).UserId);
                    }else {
                        call(i,resultList.get(i).Photographer.Id);
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Holds the row's child views, found once at inflation and reused through the view tag.
     */
    class Viewholder {
        public TextView tv_price;
        public TextView tv_time;
        public TextView tv_name;
        public ImageView iv_image;
        public TextView tv_callname;
        public ImageView iv_cancel;
        public RelativeLayout rl_pay;
        public RelativeLayout rl_call;
        public TextView tv_state;
        public TextView tv_orderstate;
        public TextView tv_tuikuan;
        public TextView tv_dfk_call;
    }
}
