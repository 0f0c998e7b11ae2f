/*
 * Shows one order passed in through the Intent and, once a follow-up request returns, a grid of
 * the booked album's service details. initView reads the order bean, its state text and the stored
 * account type. initData fills the text views from the bean, choosing buyer or photographer
 * wording by that type, then posts an Albums.Get request for the order's album. The response is
 * parsed on the Handler's thread into adAlbumsBean and six description strings, and only then is
 * the grid adapter attached. Clicks close the screen, open a private chat with the other party, or
 * pass the parsed album to ServiceDetailActivity.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_orderdetail)
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{


    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.tv_state)
    TextView tv_state;

    @ViewInject(R.id.tv_callname)
    TextView tv_callname;

    @ViewInject(R.id.tv_tel)
    TextView tv_tel;

    @ViewInject(R.id.iv_image)
    ImageView iv_image;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_time)
    TextView tv_time;

    @ViewInject(R.id.tv_price)
    TextView tv_price;

    @ViewInject(R.id.tv_syname)
    TextView tv_syname;

    @ViewInject(R.id.tv_order_num)
    TextView tv_order_num;

    @ViewInject(R.id.tv_order_time)
    TextView tv_order_time;

    @ViewInject(R.id.tv_beizhu)
    TextView tv_beizhu;

    @ViewInject(R.id.gv_detail)
    GridView gv_detail;


    @ViewInject(R.id.rl_call)
    RelativeLayout rl_call;

    @ViewInject(R.id.rl_pay)
    RelativeLayout rl_pay;

    @ViewInject(R.id.bt_service)
    Button bt_service;

    @ViewInject(R.id.iv_cancel)
    ImageView iv_cancel;

    @ViewInject(R.id.order_name)
    TextView order_name;

    @ViewInject(R.id.tv_dfk_call)
    TextView tv_dfk_call;


    /**
     * The caller must supply this under the extra named bean; initData reads its fields directly.
     */
    private AdBean.ADresultBean orderBean;
    private String orderState;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private ArrayList<AdBean.ADresultBean> resultList;
    /**
     * Null until the Albums.Get response is parsed; the service button forwards whatever value it
     * holds at click time.
     */
    private AdAlbumsBean adAlbumsBean;
    /**
     * Account type read from preferences, defaulting to 0; zero shows the photographer as the
     * other party and chat target, and any non-zero value shows the buyer.
     */
    private int type;


    /**
     * Icons for the detail grid, paired by index with mFunctionDesc; getCount uses this array's
     * length, so both arrays must keep six entries in the same order.
     */
    private Integer[] mFunctionPics = {R.mipmap.time, R.mipmap.image, R.mipmap.mobang, R.mipmap.group_paishe,R.mipmap.dress, R.mipmap.meizhuang};
    /**
     * Filled in parseAlbumsJson and null until then, so the adapter can only be attached after
     * that point.
     */
    private String[] mFunctionDesc ;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);//注入框架
        Intent intent = getIntent();
        orderBean = (AdBean.ADresultBean) intent.getSerializableExtra("bean");
        orderState = intent.getStringExtra("OrderState");
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        type = (int) SPUtils.getParam(UiUtils.getContext(), "Type", 0);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_price.setText("￥"+orderBean.Albums.Price);
        // Keeps the first 10 characters, the date part of the appointment timestamp, so the string
        // must be at least that long.
        tv_time.setText(orderBean.AppointedTime.substring(0,10));
        tv_name.setText(orderBean.Albums.Title);
        Glide.with(UiUtils.getContext()).load(orderBean.Albums.Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1").
                centerCrop().
                into(iv_image);//加载作品封面
        tv_order_num.setText(orderBean.Id);
        if (type!=0){
            tv_callname.setText(orderBean.BuyerName);
            tv_syname.setText(orderBean.BuyerName);
            tv_dfk_call.setText("联系客户:");
            order_name.setText("客户姓名:");
        }else {
            tv_callname.setText(orderBean.Photographer.NickName);
            tv_dfk_call.setText("联系摄影师:");
            order_name.setText("摄影师姓名:");
            tv_syname.setText(orderBean.Photographer.NickName);
        }
        // The buyer's phone is shown whichever party the type selects.
        tv_tel.setText(orderBean.BuyerTel);
        if (orderBean.CompleteTime!=null){
         // Cuts the timestamp to its first 19 characters, the yyyy-MM-ddTHH:mm:ss part, and swaps
         // the T separator for a space; a null CompleteTime shows a fixed placeholder instead.
         tv_order_time.setText(orderBean.CompleteTime.substring(0,19).replace("T"," "));
        }else {
            tv_order_time.setText("订单尚未交易");
        }
        // Only null gets the no-memo label; an empty memo still takes the else branch.
        if (orderBean.BuyerMemo==null){
            tv_beizhu.setText("备注:无");
        }else {
            tv_beizhu.setText("备注:"+orderBean.BuyerMemo);
        }
        tv_state.setText(orderState);

        // Runs last, after the order's own fields are on screen, and needs
        // orderBean.Albums.AlbumsId as the request id.
        RequestAlbums();

    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        rl_call.setOnClickListener(this);
        bt_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_call:
            if (RongIM.getInstance() != null) {
                // The chat target mirrors the type check in initData: the buyer's UserId for a
                // non-zero type, otherwise the photographer's Id; if RongIM has no instance,
                // nothing happens.
                RongIM.getInstance().startPrivateChat(OrderDetailActivity.this, type != 0 ? orderBean.UserId : orderBean.Photographer.Id,"hello");
            }
                break;
            case R.id.bt_service:
                Intent intent = new Intent(UiUtils.getContext(),ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                // Passes adAlbumsBean as a serializable extra, so what arrives depends on whether
                // the album response has already been parsed.
                bundle.putSerializable("bean",adAlbumsBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private void RequestAlbums(){
        // Requests one album by id and limits the reply to the listed album, detail, tag,
        // photographer and photo fields.
        RequestBody body = new FormBody.Builder().add("api", "Albums.Get").add("fields", "Title,Price,Description,Cover,Detail.Duration,Detail.PlateCount,Detail.TruingCount,Detail.CostumeCount,Detail.UnitCount,Detail.MakeUpSupport,Detail.PhysicalDetail,Detail.PeopleCount,Detail.PlaceType,Tags.Name,Photographer.Avatar,Photographer.NickName,Photos.Url").add("id", orderBean.Albums.AlbumsId).build();
        Request.Builder builder = new Request.Builder().post(body).url("http://api.photoapp.example/");
        Request request = builder.build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }

            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp worker thread; parsing and the adapter update are
                // posted to the Handler so they run on the thread that created it.
                final String json = response.body().string();
                OrderDetailActivity.this.handler.post(new Runnable() {
                    public void run() {
                        parseAlbumsJson(json);

                    }
                });
            }
        });
    }




    public void parseAlbumsJson(String result) {
        Gson gson = new Gson();
        adAlbumsBean = gson.fromJson(result, AdAlbumsBean.class);
        Log.d("OrderDetail",result.toString());
        // Six strings, one for each icon in mFunctionPics in the same order: duration, shot count,
        // retouched count, group count, costume count and a make-up label chosen by the
        // MakeUpSupport flag.
        mFunctionDesc = new String[]{
                adAlbumsBean.Detail.Duration+"小时",
                adAlbumsBean.Detail.PlateCount+"张拍摄",
                adAlbumsBean.Detail.TruingCount+"张精修",
                "拍摄"+adAlbumsBean.Detail.UnitCount+"组",
                "提供"+adAlbumsBean.Detail.CostumeCount+"套服装",
                adAlbumsBean.Detail.MakeUpSupport?"提供化妆":"不提供化妆"
        };
        // The adapter is created only here, after mFunctionDesc exists, so getView never reads a
        // null array.
        gv_detail.setAdapter(new MyDetailAdapter());
    }


    class ViewHolder{
        ImageView iv_image;
        TextView tv_desc;
        ImageView iv_url;

    }

    private class MyDetailAdapter extends BaseAdapter {
        /**
         * Taken from the context that UiUtils supplies, once per adapter instance.
         */
        private final LayoutInflater inflater = (LayoutInflater) UiUtils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // The count comes from the icon array, so mFunctionDesc must be at least as long.
            return mFunctionPics.length;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates only when no recycled view is offered; the holder stored as the tag lets
            // recycled cells skip findViewById.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.lv_item_gridview2, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_image.setImageResource(mFunctionPics[position]);
            holder.tv_desc.setText(mFunctionDesc[position]);
            return convertView;
        }
    }

}
