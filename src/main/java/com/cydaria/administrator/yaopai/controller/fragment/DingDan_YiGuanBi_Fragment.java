/*
 * Loads the signed-in user's closed orders from the server and shows them in a list, with cancel
 * and chat actions on each row. initData reads the account type, session token and customer id
 * from SPUtils and picks the search API. RequestYiGuanBi then posts the query on an OkHttp
 * background thread, and the handler passes the reply back to the thread that ran initView.
 * parseYiGuanBiJson fills resultList and installs MyAdapter, which draws each row and wires its
 * buttons. resultList is shared by the adapter, the item click listener, delete, call and
 * payOrder, and initView must run before initData because it creates the HTTP client and the
 * handler.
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

/*
* 订单页面已关闭
* */
public class DingDan_YiGuanBi_Fragment extends BaseFragment {


    /**
     * Stays null until ViewUtils.inject in initView binds it from the inflated layout.
     */
    @ViewInject(R.id.lv_order)
    ListView lv_order;
    /**
     * Read from the "Type" preference with a default of 0; zero takes the customer branches for
     * the API name, the row labels and the chat target.
     */
    private int type;//客户端 类型
    /**
     * Hidden only once a non-empty result list arrives, so it remains visible after a failed
     * request or an empty reply.
     */
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;//无订单时显示的背景

    private OkHttpClient okHttpClient;
    private String sessionToken;
    /**
     * Created in initView, so it posts to the thread that ran initView; both response callbacks
     * use it to move parsing and view updates off OkHttp's worker thread.
     */
    private Handler handler;
    /**
     * Overwritten by both the list reply and the cancel reply, so it only ever holds the most
     * recent one.
     */
    private AdBean orderBean;
    /**
     * Set by delete or payOrder just before use; RequestOrderCancel reads it when building its
     * form.
     */
    private String orderId;
    /**
     * Null until the first reply parses, and null again when parsing fails; rows, clicks and
     * buttons all index into it by list position.
     */
    private ArrayList<AdBean.ADresultBean> resultList;
    private MyAdapter adapter;
    private String api;//接口
    private String CurrentId;
    /**
     * Overwritten on every getView call, so it holds the state text of the last row bound, not of
     * the clicked row.
     */
    private String OrderState;
    private android.widget.AdapterView.OnItemClickListener onListViewItemClickListener;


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
        // The casts must match the types that were stored, so the defaults 0 and "" keep the casts
        // valid on first launch.
        type = (int) SPUtils.getParam(UiUtils.getContext(), "Type", 0);
        CurrentId = (String) SPUtils.getParam(UiUtils.getContext(), "CurrentId", "");//客户Id

        // A nonzero type searches with Order.InSearch, and zero searches with Order.OutSearch.
        if (type != 0) {
            api = "Order.InSearch";//请求api为摄影师
        } else {
            api = "Order.OutSearch";//请求api为客户
        }
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        
        RequestYiGuanBi();
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击进入订单详情界面
                Intent intent = new Intent(UiUtils.getContext(), OrderDetailActivity.class);
                // The position indexes resultList directly, and the putExtra overload used
                // requires the bean to be Serializable or Parcelable.
                intent.putExtra("bean", resultList.get(position));
                //取被点击条目自身的状态文字
                intent.putExtra("OrderState", String.valueOf(((Viewholder) view.getTag()).tv_state.getText()));
                startActivity(intent);

            }
        });
    }


    /*
  查询已关闭订单 okhttp3
   */
    private void RequestYiGuanBi() {

        // The "Closed" state limits the search to closed orders, and fields names the order
        // properties the adapter and payOrder later read.
        RequestBody formBody = new FormBody.Builder()
                .add("api", api)
                .add("tokenId", sessionToken)
                .add("state", "Closed")
                .add("fields", "Id,AppointedTime,Albums.Price,BuyerName,BuyerTel,Price,BuyerMemo" +
                        "," +
                        "Photographer.NickName,Albums.Cover,Albums.Title,Albums.AlbumsId,Photographer.Id," +
                        "CompleteTime," +

                        "RefundState," +
                        "UserId")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("https://api.photo-booking.example/")
                .build();

        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and runs the callbacks on an OkHttp thread, not the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //成功回调
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //解析json数据
                        parseYiGuanBiJson(json);
                    }
                });
            }

            // A failure is only printed, so the list stays empty and the no-order background stays
            // visible.
            @Override
            public void onFailure(Call call, IOException e) {
                //失败回调
                System.out.println("post请求失败");
            }
        });
    }

    private void parseYiGuanBiJson(String result) {
        //解析已关闭订单json数据
        Gson gson = new Gson();
        try {
            // Malformed JSON is caught and treated like a reply without results, giving an empty
            // list instead of an exception.
            orderBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }
        resultList = orderBean == null ? null : orderBean.Result;
        if (resultList != null && resultList.size() != 0) {
            rl_bg.setVisibility(View.GONE);
        }
        // A fresh adapter is set on every reply, even an empty one, so the list always reflects
        // the latest resultList.
        adapter = new MyAdapter();
        lv_order.setAdapter(adapter);

    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Guards the null resultList left by a failed parse, so the list simply shows no rows.
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public Object getItem(int position) {
            // The item click listener reads resultList directly and never calls getItem or
            // getItemId, so these fixed returns do not affect it.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder holder;
            // A recycled row reuses the holder stored in its tag, which saves repeating the
            // findViewById lookups.
            if (convertView == null) {
                //第一次加载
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
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);//RefundState
                holder.tv_dfk_call = (TextView) convertView.findViewById(R.id.tv_dfk_call);
                convertView.setTag(holder);
            } else {
                holder = (Viewholder) convertView.getTag();
            }

            // The shown price comes from Albums.Price, not the order's own Price field that
            // payOrder uses.
            holder.tv_price.setText("￥" + resultList.get(position).Albums.Price);
            // Keeps the first ten characters, so AppointedTime must be at least ten long or
            // substring throws.
            holder.tv_time.setText(resultList.get(position).AppointedTime.substring(0, 10));
            holder.tv_name.setText(resultList.get(position).Albums.Title);
            holder.tv_callname.setText(resultList.get(position).Photographer.NickName);
            String state = resultList.get(position).RefundState;//退款状态
            String s = "该订单已关闭,";
            // Refund codes map by position: null to index 0, then Pending, Waiting, Progress,
            // Completed and Closed to indexes 1 through 5.
            String[] state1 = new String[]{"无退款信息", "待受理", "待退款", "退款中", "已完成", "关闭"};
            if (state == null) {
                holder.tv_state.setText(s + state1[0]);
            } else if (state.equals("Pending")) {
                holder.tv_state.setText(s + state1[1]);
            } else if (state.equals("Waiting")) {
                holder.tv_state.setText(s + state1[2]);
            } else if (state.equals("Progress")) {
                holder.tv_state.setText(s + state1[3]);
            } else if (state.equals("Completed")) {
                holder.tv_state.setText(s + state1[4]);
            } else if (state.equals("Closed")) {
                holder.tv_state.setText(s + state1[5]);
            }

            //type == 0 为客户进来
            if (type != 0) {
                holder.tv_callname.setText(resultList.get(position).BuyerName);
                holder.tv_dfk_call.setText("联系客户:");
            } else {
                holder.tv_callname.setText(resultList.get(position).Photographer.NickName);
                holder.tv_dfk_call.setText("联系摄影师:");
            }
            OrderState = (String) holder.tv_state.getText();

            // Appends an image-processing query string to the cover URL, and Glide loads it
            // asynchronously with a centre crop into the row's image.
            Glide.with(UiUtils.getContext())
                    .load(resultList.get(position).Albums.Cover +
                            "?" + "imageView2/0/w/1024/q/100" + "/format/jpg/interlace/1")
                    .centerCrop()
                    .into(holder.iv_image);


            //给按钮添加监听事件
            holder.iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//取消该订单
                    // Uses the position captured when this row was bound.
                    delete(position);
                }
            });
            // The pay area is hidden on every row of this list.
            holder.rl_pay.setVisibility(View.GONE);
            // Chat goes to the order's UserId for a nonzero type, otherwise to the photographer's
            // Id.
            holder.rl_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//联系他

                    //type == 0 为客户进来
                    if (type != 0) {
                        //摄影师进来, 联系客户
                        call(position, resultList.get(position).UserId);
                    } else {
                        //客户进来, 联系摄影师
                        call(position, resultList.get(position).Photographer.Id);
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's child views so that recycled rows skip the lookups.
     */
    class Viewholder {
        public ImageView iv_image, iv_cancel;
        public TextView tv_price, tv_time, tv_name, tv_callname, tv_state, tv_dfk_call;
        public RelativeLayout rl_pay, rl_call;

    }

    /*
 * 请求取消订单 okhttp3
 */
    private void RequestOrderCancel() {

        // Cancels the order whose id is currently held in orderId.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Order.Cancel")//请求API
                .add("tokenId", sessionToken)//会话令牌
                .add("id", orderId)//订单id
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("https://api.photo-booking.example/")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //成功回调
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //解析json数据
                        parseOrderCancelJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                //失败回调
                System.out.println("post请求失败");
            }
        });
    }

    private void parseOrderCancelJson(String result) {
        //解析取消订单json数据
        Gson gson = new Gson();

        orderBean = gson.fromJson(result, AdBean.class);

        // A toast appears only when Success is true, and any other reply produces no feedback.
        if (orderBean.Success == true) {
            Toast.makeText(UiUtils.getContext(), "取消成功", Toast.LENGTH_SHORT).show();
        }
    }


    /*
    * 取消订单
    * */

    public void delete(int position) {
        //利用okhttp发送请求

        orderId = resultList.get(position).Id;
        //        删除订单
        RequestOrderCancel();
        //        删除集合中的该元素
        resultList.remove(position);
        // Setting the same adapter again rebuilds the list from the shortened resultList. This
        // happens immediately, without waiting for the server's cancel reply.
        lv_order.setAdapter(adapter);
    }

    public void call(int position, String userId) {
        // Opens the chat only when a RongIM instance exists, and otherwise does nothing.
        if (RongIM.getInstance() != null) {
            /**
             * 开启单聊
             * context  应用上下文。
             * targetUserId  要与之聊天的用户 Id。
             * title  聊天的标题。
             */
            RongIM.getInstance().startPrivateChat(getActivity(), userId,
                    "hello");
            // Saves the photographer's nickname under "NickName" after opening the chat, for both
            // account types.
            SPUtils.setParam(UiUtils.getContext(), "NickName", resultList.get(position).Photographer.NickName);

        }
    }

    /**
     * Sends the chosen order's details to PayActivity, with the coupon fixed at 0.00.
     */
    public void payOrder(int position) {
        //跳转到支付页面
        orderId = resultList.get(position).Id;
        Intent intent = new Intent(UiUtils.getContext(), PayActivity.class);

        intent.putExtra("orderId", orderId);
        intent.putExtra("nickname", resultList.get(position).Photographer.NickName);
        intent.putExtra("date", resultList.get(position).AppointedTime.substring(0, 10));
        // parseDouble throws NumberFormatException if the order's Price text is not a number.
        intent.putExtra("Price", Double.parseDouble(resultList.get(position).Price));
        intent.putExtra("Title", resultList.get(position).Albums.Title);
        intent.putExtra("name", resultList.get(position).BuyerName);
        intent.putExtra("tel", resultList.get(position).BuyerTel);
        intent.putExtra("content", resultList.get(position).BuyerMemo);
        intent.putExtra("coupon", 0.00);
        startActivity(intent);

    }
}
