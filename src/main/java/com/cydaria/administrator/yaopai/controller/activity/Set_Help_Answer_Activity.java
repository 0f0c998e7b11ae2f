/*
 * Shows one help question and its answer, chosen by the "position" int extra from the Intent.
 * initView builds the question and answer arrays and reads the index, then initData uses that
 * index to fill both TextViews. The back button closes the screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_help_answer)
public class Set_Help_Answer_Activity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_question)
    TextView tv_question;
    @ViewInject(R.id.tv_answer)
    TextView tv_answer;
    /**
     * Questions and answers are parallel arrays of seven entries each, so the answer at index i
     * belongs to question i, and both must change together.
     */
    private String[] questionList;
    private String[] answerList;
    private int position;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        questionList = new String[]{"如何使用YAOPAI 预约拍摄?", "如何知道我预约的时间能不能拍摄？", "我是否需要自备服装和化妆？", "如何付款？", "付款后摄影师不给我拍摄怎么办？","因为个人原因需要取消订单怎么办？", "我多长时间可以收到精修的照片？"};
        answerList = new String[]{"在APP 里的登录YAOPAI 账号，选择喜欢的套餐，完善订单详情并下单预约即可；",
                "在预约下单时，系统会标注摄影师可以拍摄的档期；您也可以在下单前和摄影师沟通确认可以拍摄的时间;",
                "套餐详情里会有是否提供服装和化妆的说明；您也可以在和摄影师确认拍摄详情时，根据您的需求沟通服装和化妆的情况；",
                "目前平台支持微信和支付宝两种付款方式；",
                "您支付的款项是由YAOPAI 平台托管。只有在您收到拍摄的照片并确认订单完成后，摄影师才会收到本次拍摄的款项。如果摄影师无故取消订单，您可以和客服联系，协助处理；",
                "依照平台交易保护政策，根据实际情况进行处理；",
                "您在拍摄后挑选需要精修的照片，并在双方约定的时间内拿到摄影师精修好的照片；",};
        // Defaults to 0, the first question, when the extra is missing. Any value outside 0–6
        // makes initData index past the arrays.
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void initData() {
        super.initData();
        // Relies on initView having already built both arrays and read position, since both are
        // read here with no null check.
        tv_question.setText(questionList[position]);
        tv_answer.setText(answerList[position]);
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
