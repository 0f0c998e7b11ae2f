/*
 * Lets a user book a photographer's package by picking a date on a paged calendar, entering a
 * name, phone and note, and posting the order to a remote API. The lifecycle hooks build a square
 * calendar pager with three reused CalendarCard views, show the package passed in through the
 * intent, and read the stored session token. Taps feed onClick and clickDate, which fill
 * orderdate, ordername and ordertel; valid input goes to RequestOrderAdd, whose background
 * response is posted back through handler to parseAlbumsJson, which opens PayActivity on success
 * or shows a toast otherwise.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.bean.SpecialBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.cydaria.administrator.yaopai.view.calender.CalendarCard;
import com.cydaria.administrator.yaopai.view.calender.CalendarViewAdapter;
import com.cydaria.administrator.yaopai.view.calender.CustomDate;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_sheyingshi__yuyue)
public class SheYingShi_YuYue_Activity extends BaseActivity implements View.OnClickListener,CalendarCard.OnCellClickListener{


    @ViewInject(R.id.iv_back)  ImageView iv_back;

    @ViewInject(R.id.iv_image)  ImageView iv_image;
    @ViewInject(R.id.tv_title)  TextView tv_title;
    @ViewInject(R.id.tv_price)  TextView tv_price;
    @ViewInject(R.id.tv_name)  TextView tv_name;
    @ViewInject(R.id.et_name)  EditText et_name;
    @ViewInject(R.id.et_tel)  EditText et_tel;
    @ViewInject(R.id.et_content)  EditText et_content;

    @ViewInject(R.id.btn_yuyue)  Button btn_yuyue;

    //预约日历参数
    @ViewInject(R.id.btnPreMonth)
    ImageButton preImgBtn;
    @ViewInject(R.id.btnNextMonth)
    ImageButton nextImgBtn;
    @ViewInject(R.id.tvCurrentMonth)
    TextView monthText;
    @ViewInject(R.id.tvCurrentYear)
    TextView yearText;
    @ViewInject(R.id.vp_calendar)
    ViewPager mViewPager;

    /**
     * Holds the three CalendarCard views built in initData; it must exist before setViewPager
     * assigns it to the pager.
     */
    private CalendarViewAdapter<CalendarCard> adapter;
    private CalendarCard[] mShowViews;
    /**
     * Starts equal to the pager item chosen in setViewPager, so the first real swipe compares
     * against 498 and yields a direction.
     */
    private  int mCurrentIndex = 498;
    /**
     * Set by measureDirection and cleared by updateCalendarView after each page change, so a
     * direction is applied at most once.
     */
    private SildeDirection mDirection = SildeDirection.NO_SILDE;


    private AdAlbumsBean albumsbean;
    private SpecialBean orderBean;

    private boolean judgeUser;
    private String UrlId,sessionToken;
    /**
     * orderdate stays null until a calendar cell is tapped, which makes the date check in onClick
     * fail first.
     */
    private String orderdate,ordername,ordertel;
    private OkHttpClient okHttpClient;
    /**
     * Created in initView, so its runnables run on the thread that ran initView; network callbacks
     * use it to reach that thread.
     */
    private Handler handler;


    @Override
    protected void initView() {
        super.initView();

        // Injection must come before any use of the annotated views, since mViewPager below would
        // still be null without it.
        ViewUtils.inject(this);
        int width = UiUtils.getScreenWidth();
        // Width and height both take the screen width, making the calendar pager square.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        params.width=width;
        params.height=width;
        mViewPager.setLayoutParams(params);

        okHttpClient = new OkHttpClient();
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();
        // Three cards are enough because updateCalendarView picks a card by position modulo three,
        // reusing them as the user pages.
        CalendarCard[] views = new CalendarCard[3];
        for (int i = 0; i < 3; i++) {
            views[i] = new CalendarCard(this, this);
        }
        adapter = new CalendarViewAdapter<>(views);
        setViewPager();

        //获取传过来的数据
        Intent intent = getIntent();
        albumsbean = (AdAlbumsBean) intent.getSerializableExtra("bean");
        UrlId = intent.getStringExtra("UrlId");
        albumsInfo();
        // Read here but only sent with the order; an absent token gives the empty default.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");

    }

    @Override
    protected void initListener(){
        super.initListener();

        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_yuyue.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btnPreMonth:
                // Paging by one item fires onPageSelected, which shifts the calendar month the
                // same way a swipe does.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btnNextMonth:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.btn_yuyue:

                ordername = et_name.getText().toString().trim();
                ordertel = et_tel.getText().toString().trim();
                // The phone check runs even on empty input, but its result is only used after the
                // empty-field branch below.
                judgeUser = UiUtils.isMobile(ordertel);
                // Checks run in order: date, then name and phone presence, then phone format; only
                // input passing all three is submitted.
                if(TextUtils.isEmpty(orderdate)){
                    Toast.makeText(this,"预约时间不能为空",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(ordername)||TextUtils.isEmpty(ordertel)){
                    Toast.makeText(this,"姓名或电话不能为空",Toast.LENGTH_SHORT).show();
                }else if(!judgeUser){
                    Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }else {
                    RequestOrderAdd();
                }
                break;
        }
    }

    @Override
    public void clickDate(CustomDate date) {
        Toast.makeText(this,date+"",Toast.LENGTH_SHORT).show();
        // The date's string form is kept as is and sent as appointedTime and passed on to
        // PayActivity.
        orderdate = date.toString();
    }

    @Override
    public void changeDate(CustomDate date) {
        monthText.setText(date.month + "月");
        yearText.setText(date.year + "年");
    }

    /**
     * NO_SILDE is the resting state between page changes; RIGHT means a higher pager position,
     * LEFT a lower one.
     */
    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }


    // 显示套餐信息
    public void albumsInfo(){
        if(albumsbean.toString()!=null){
            tv_title.setText(albumsbean.Title);
            tv_price.setText("￥"+albumsbean.Price);
            Glide.with(UiUtils.getContext())
                    .load(albumsbean.Cover)
                    .transform(new GlideCircleTransform(UiUtils.getContext()))
                    .into(iv_image);
            tv_name.setText(albumsbean.Photographer.NickName);
        }
    }

    // 设置日历滑动切换
    private void setViewPager() {
        mViewPager.setAdapter(adapter);
        // Starting near the middle leaves room to page both backward and forward; 498 matches the
        // initial mCurrentIndex.
        mViewPager.setCurrentItem(498);//设置当前项为498
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 推算滑动方向
                measureDirection(position);
                // 更新日历数据
                updateCalendarView(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Equal positions leave mDirection unchanged, so reselecting the same page moves no card.
     */
    private void measureDirection(int position) {
        if (position > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (position < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = position;
    }

    private void updateCalendarView(int position) {
        // The card for a position is position modulo three, e.g. moving from 498 to 499 makes 499
        // % 3 = 1, so card 1 gets rightSlide.
        mShowViews = adapter.getAllItems();
        if (mDirection == SildeDirection.RIGHT) {
            mShowViews[position % mShowViews.length].rightSlide();

        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[position % mShowViews.length].leftSlide();

        }
        // Reset so a later page change with no new direction does not repeat the last slide.
        mDirection = SildeDirection.NO_SILDE;
    }

    //  摄影师套餐中提交预约请求
    private void RequestOrderAdd(){
        // All form fields come from the state set by onClick and clickDate; UrlId is the albums id
        // taken from the intent.
        RequestBody requestBody = new FormBody.Builder()
                .add("api", "Order.Add")
                .add("buyerTel", ordertel)
                .add("buyerName", ordername)
                .add("appointedTime", orderdate)
                .add("tokenId", sessionToken)
                .add("buyerMemo", et_content.getText().toString().trim())
                .add("albumsId", UrlId)
                .build();
        Request.Builder requestBuilder = new Request.Builder().post(requestBody).url("https://api.photo-booking.example/");
        // 创建一个Request
        final Request request = requestBuilder.build();
        // 发起请求
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, since reading it can block; only
                // the resulting string is handed to the UI thread.
                final String json = response.body().string();
                // Posting through handler moves parsing, toasts and startActivity onto the thread
                // that created handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // UI线程做UI操作
                        parseAlbumsJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    // 解析提交预约的json信息
    public  void parseAlbumsJson(String result){
        Gson gson = new Gson();
        try {
            // Malformed JSON is caught and treated as null, so it falls into the failure branch
            // below.
            orderBean=gson.fromJson(result, SpecialBean.class);
        } catch (JsonSyntaxException e) {
            orderBean = null;
        }

        // Success needs both a parsed bean and a true Success flag; the server's Result is
        // forwarded as orderId.
        if(orderBean!=null&&orderBean.Success==true){
            Toast.makeText(this,"提交成功",Toast.LENGTH_SHORT).show();

            Intent PayIntent = new Intent(this, PayActivity.class);
            PayIntent.putExtra("nickname",albumsbean.Photographer.NickName);
            PayIntent.putExtra("Title",albumsbean.Title);
            PayIntent.putExtra("Price",albumsbean.Price);
            PayIntent.putExtra("date",orderdate);
            PayIntent.putExtra("name",ordername);
            PayIntent.putExtra("tel",ordertel);
            PayIntent.putExtra("content",et_content.getText().toString().trim());
            // No coupon is applied on this path, so a zero double is passed.
            PayIntent.putExtra("coupon",0.0);
            PayIntent.putExtra("orderId",orderBean.Result);
            startActivity(PayIntent);
        }else{
            // A server ErrorMsg is shown when present; otherwise, including unparseable replies, a
            // generic failure toast appears.
            if(orderBean!=null&&orderBean.ErrorMsg!=null){
                Toast.makeText(this,orderBean.ErrorMsg,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this,"提交失败",Toast.LENGTH_SHORT).show();
            }
        }


    }


}
