/*
 * Shows one help-center topic: the index in the "position" extra picks a title and a body from two
 * arrays filled in initView, and initData puts them into the two text views.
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

//帮助中心--分类帮助页
@ContentView(R.layout.activity_set_help_process)
public class Set_Help_Process_Activity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    private String[] titleList;
    private String[] contentList;
    private int position;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        // Both arrays hold six entries and share indexes, so entry 2 of each belongs to the same
        // topic; adding a topic means adding to both at the same index.
        titleList = new String[]{"使用流程", "交易保障", "企业服务", "钱包理财", "退款问题", "其他问题"};
        contentList = new String[]{"选择喜欢的作品或摄影师，预约拍摄日期并填写联系方式，提交订单并付款；摄影师接单后按约定拍摄，收片后确认完成订单。",
                "您支付的款项由YAOPAI 平台托管，确认收片后摄影师才会收到款项；摄影师无故取消订单时，款项全额退还。",
                "企业拍摄、活动跟拍、产品拍摄等需求，请拨打客服电话400-000-0000，我们为您安排合适的摄影团队。",
                "订单收入会进入钱包余额，绑定支付宝账号后即可申请提现，一般1-3个工作日到账。",
                "摄影师接单前取消订单可全额退款；接单后请在订单中申请退款，平台审核后原路退回。",
                "如有其他问题，请拨打客服电话400-000-0000。"};
        // A missing extra gives 0, the first topic; a value outside 0 to 5 makes initData throw
        // ArrayIndexOutOfBoundsException.
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText(titleList[position]);
        tv_content.setText(contentList[position]);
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
