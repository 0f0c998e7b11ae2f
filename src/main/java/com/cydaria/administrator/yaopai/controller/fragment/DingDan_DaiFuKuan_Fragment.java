/*
 * Shows the orders in the WaitingPayment state as a list. It fetches them with a form POST and
 * rebuilds the list adapter on the handler's thread once the reply is parsed. initData reads the
 * stored "Type" flag to pick the Order.InSearch or Order.OutSearch api and one of two row layouts.
 * A nonzero type hides cancel and pay and shows the buyer. Zero shows the photographer with cancel
 * and pay. Row buttons call delete, payOrder and call, which all index into the shared resultList.
 * A successful Order.Cancel reply removes that order from the list.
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

public class DingDan_DaiFuKuan_Fragment extends BaseFragment {

    @ViewInject(R.id.lv_order)
    ListView lv_order;
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;

    /**
     * Copied from the stored "Type" preference. Nonzero selects Order.InSearch and the
     * buyer-facing row, and zero selects Order.OutSearch and the photographer-facing row.
     */
    private int type;
    /**
     * Written by getView for each row it draws, so it holds the value of the last row drawn and is
     * null before any row is drawn. The item click handler passes it to the detail screen.
     */
    private String OrderState;
    private String sessionToken;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String api;
    private MyAdapter adapter;
    /**
     * Shared by the list parse and the cancel parse, so a cancel reply overwrites the parsed order
     * list reply.
     */
    private AdBean orderBean;
    /**
     * Null until a reply parses, and null again when a reply fails to parse or has no Result. The
     * adapter and all row actions index into it by list position.
     */
    private ArrayList<AdBean.ADresultBean> resultList;
    /**
     * Set by delete and payOrder before use. RequestOrderCancel sends this field rather than
     * reading the id from its order argument.
     */
    private String orderId;

    @Override
    public View initView() {
        View view=UiUtils.inflate(R.layout.fragment_daifukuan);
        // Injection must follow inflation so that the annotated lv_order and rl_bg fields are
        // bound to views in this layout.
        ViewUtils.inject(this, view);
        okHttpClient=new OkHttpClient();
        // A no-argument Handler binds to the looper of the creating thread. Reply parsing posted
        // to it therefore runs where the views can be touched.
        handler=new Handler();
        return view;
    }

    @Override
    public void initData() {
        // Falls back to 0 (the OutSearch mode) and an empty token when nothing is stored.
        type= (int) SPUtils.getParam(UiUtils.getContext(),"Type",0);
        sessionToken= (String) SPUtils.getParam(UiUtils.getContext(),"sessionToken","");
        if (type!=0){
            api="Order.InSearch";
        }else{
            api="Order.OutSearch";
        }
        RequestDaiFuKuan();
        // Position i reads resultList directly. No row can be clicked before an adapter is set
        // after a reply.
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(UiUtils.getContext(), OrderDetailActivity.class);
                intent.putExtra("bean",resultList.get(i));
                intent.putExtra("OrderState",OrderState);
                startActivity(intent);
            }
        });
    }

    private void RequestDaiFuKuan() {
        // The state value restricts results to unpaid orders, and "fields" lists the order
        // properties the rows and the pay screen read.
        RequestBody requestBody=new FormBody.Builder()
                .add("api",api)
                .add("tokenId",sessionToken)
                .add("state","WaitingPayment")
                .add("fields","Id,AppointedTime,Albums.Price,BuyerName,BuyerTel,Price,BuyerMemo,Photographer.NickName,"+
                        "Albums.Cover,Albums.Title,Albums.AlbumsId,Photographer.Id,CompleteTime,RefundState,PaymentTime,"
                             +"Paid")
                .build();
        Request.Builder builder = new Request.Builder();
        Request request = builder.post(requestBody).url("https://api.photo-orders.example/").build();
        Call call =  okHttpClient.newCall(request);
        // enqueue runs the request on an OkHttp background thread. The body is read there, then
        // parsing is posted to the handler.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseDaiFuKuanJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only printed, so the list and background stay as they were.
                System.out.println("post请求失败");
            }
        });
    }
    /**
     * Malformed JSON leaves resultList null, which the adapter shows as zero rows. rl_bg is hidden
     * only for a non-empty list and is never made visible again here. A new adapter is created on
     * every call.
     */
    private void parseDaiFuKuanJson(String result) {
        Gson gson = new Gson();
        try {
            orderBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        resultList = orderBean == null ? null : orderBean.Result;
        if (resultList!=null&&resultList.size()!=0){
            rl_bg.setVisibility(View.GONE);
        }
        adapter = new MyAdapter();
        lv_order.setAdapter(adapter);

    }

    /**
     * The order argument is kept only to remove that exact object from the list after a successful
     * reply.
     */
    private void RequestOrderCancel(final AdBean.ADresultBean order) {
        RequestBody requestBody=new FormBody.Builder()
                .add("api","Order.Cancel")
                .add("tokenId",sessionToken)
                .add("id",orderId)
                .build();
        Request.Builder builder = new Request.Builder();
        Request request = builder.post(requestBody).url("https://api.photo-orders.example/").build();
        Call call =  okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseOrderCancelJson(json, order);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    private void parseOrderCancelJson(String json, AdBean.ADresultBean order) {
        Gson gson = new Gson();
        try {
            orderBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        // Nothing happens on a failed or unparsable reply. On success, ArrayList.remove(Object)
        // drops the first element equal to order. The existing adapter is then reattached so the
        // list redraws without that row.
        if (orderBean != null && orderBean.Success){
            Toast.makeText(UiUtils.getContext(),"取消成功",Toast.LENGTH_SHORT).show();
            resultList.remove(order);
            lv_order.setAdapter(adapter);
        }
    }

    /**
     * For example, delete(2) stores the Id of the third order and sends Order.Cancel for it.
     */
    public void delete(int i) {
        orderId = resultList.get(i).Id;
        RequestOrderCancel(resultList.get(i));
    }

    public void call(int i, String Id){
        // Chat starts only when RongIM has an instance. The stored "NickName" is always the
        // photographer's, even when the chat target is the buyer's UserId.
        if (RongIM.getInstance()!=null){
            RongIM.getInstance().startPrivateChat(getActivity(),Id,"hello");
            SPUtils.setParam(UiUtils.getContext(),"NickName",resultList.get(i).Photographer.NickName);
        }
    }


    public void payOrder(int i){
        orderId = resultList.get(i).Id;
        Intent payintent = new Intent(UiUtils.getContext(), PayActivity.class);
        payintent.putExtra("orderId",orderId);
        payintent.putExtra("nickname",resultList.get(i).Photographer.NickName);
        // Keeps the first 10 characters of AppointedTime, so that value must be at least 10
        // characters long or substring throws. The same cut is used for the row's time text.
        payintent.putExtra("date",resultList.get(i).AppointedTime.substring(0, 10));
        payintent.putExtra("Price",resultList.get(i).Price);
        payintent.putExtra("Title",resultList.get(i).Albums.Title);
        payintent.putExtra("name",resultList.get(i).BuyerName);
        payintent.putExtra("tel",resultList.get(i).BuyerTel);
        payintent.putExtra("content",resultList.get(i).BuyerMemo);
        // The pay screen always receives a coupon value of 0.0 from here.
        payintent.putExtra("coupon",0.0);
        startActivity(payintent);
    }

    private AdapterView.OnItemClickListener onListViewItemClickListener;

    /**
     * Caches a row's child views after one findViewById pass, stored on the row through setTag.
     */
    class Viewholder{
        public ImageView iv_image;
        public TextView tv_price;
        public TextView tv_time;
        public TextView tv_name;
        public TextView tv_callname;
        public ImageView iv_cancel;
        public RelativeLayout rl_pay;
        public RelativeLayout rl_call;
        public TextView tv_state;
        public TextView tv_dfk_call;
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returning 0 for a null list lets the adapter be set even after a failed parse.
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public Object getItem(int i) {
            // Clicks and buttons read resultList by position, so nothing here uses getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final  int i, View view, ViewGroup viewGroup) {
            Viewholder viewholder=null;
            // A null view means a new row must be inflated. Otherwise the recycled row's holder is
            // reused and every field below is rebound.
            if(view==null){
                view=View.inflate(UiUtils.getContext(), R.layout.lv_item_order_daifukuan,null);
                viewholder=new Viewholder();
                viewholder.iv_image= (ImageView) view.findViewById(R.id.iv_image);
                viewholder.tv_price= (TextView) view.findViewById(R.id.tv_price);
                viewholder.tv_time= (TextView) view.findViewById(R.id.tv_time);
                viewholder.tv_name= (TextView) view.findViewById(R.id.tv_name);
                viewholder.tv_callname= (TextView) view.findViewById(R.id.tv_callname);
                viewholder.iv_cancel= (ImageView) view.findViewById(R.id.iv_cancel);
                viewholder.rl_pay= (RelativeLayout) view.findViewById(R.id.rl_pay);
                viewholder.rl_call= (RelativeLayout) view.findViewById(R.id.rl_call);
                viewholder.tv_state= (TextView) view.findViewById(R.id.tv_state);
                viewholder.tv_dfk_call= (TextView) view.findViewById(R.id.tv_dfk_call);
                view.setTag(viewholder);
            }else{
                viewholder= (Viewholder) view.getTag();
            }
            viewholder.iv_cancel.setVisibility(View.VISIBLE);
            // The row shows the album price, while the pay screen receives the order's own Price.
            viewholder.tv_price.setText("￥"+resultList.get(i).Albums.Price);
            viewholder.tv_time.setText(resultList.get(i).AppointedTime.substring(0,10));
            viewholder.tv_name.setText(resultList.get(i).Albums.Title);
            viewholder.tv_callname.setText(resultList.get(i).Photographer.NickName);
            // Each recycled row is set fully for the current mode, so visibility from an earlier
            // bind cannot carry over.
            if (type!=0){
                OrderState = "已预约，未支付";
                    viewholder.iv_cancel.setVisibility(View.GONE);
                viewholder.rl_pay.setVisibility(View.GONE);
                viewholder.tv_callname.setText(resultList.get(i).BuyerName);
                viewholder.tv_dfk_call.setText("联系客户");
            }else{
                OrderState = "等待用户支付";
                viewholder.iv_cancel.setVisibility(View.VISIBLE);
                viewholder.rl_pay.setVisibility(View.VISIBLE);
                viewholder.tv_callname.setText(resultList.get(i).Photographer.NickName);
                viewholder.tv_dfk_call.setText("联系摄影师");
            }
            viewholder.tv_state.setText(OrderState);

            // The cover URL gets a fixed query suffix before loading, and centerCrop fills the
            // image view.
            Glide.with(UiUtils.getContext())
                    .load(resultList.get(i).Albums.Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                    .centerCrop()
                    .into(viewholder.iv_image);
            // Listeners are reattached on every bind so that the captured position i matches the
            // data now shown in a recycled row.
            viewholder.iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete(i);
                }
            });
            viewholder.rl_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payOrder(i);
                }
            });
            viewholder.rl_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the nonzero mode the chat target is the buyer's UserId. In the zero mode
                    // it is the photographer's Id.
                    if (type!=0){
                        call(i,resultList.get(i).UserId);
                    }else{
                        call(i,resultList.get(i).Photographer.Id);
                    }

                }
            });
            return view;
        }
    }
}
