/*
 * Shows a fixed refund notice in one text view and closes when the back icon is tapped; initData
 * fills the text and wires the back click, while initView only defers to the base class.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_tuikuanshuoming)
public class Order_TuiKuanShuoMing_Activity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_shuoming)
    TextView tv_shuoming;
    /**
     * The notice is shown exactly as written, and its embedded newline characters make each rule
     * start on its own line in the text view.
     */
    String shuoming = "退款说明：\n" +
            " A、未拍摄前：\n" +
            " 1、约定拍摄日期前7天以上，申请退款，均不扣款，平台保障，放心支付。\n" +
            " 2、3天 < 约定拍摄日 < 7天 申请退款时，将扣去订单已付款的20%作为毁约补偿；约定拍摄日的前3天内，申请退款将扣去订单已付款的30%作为毁约补偿。\n" +
            " B、拍摄完成后：如用户对拍摄作品不满意，如需申请退款，务必先联系客服人员，说明退款原因及上传凭证图片，经过PHOTOGO 初步确认后，由工作人员为您办理退款或提供补救方案\n" +
            "退款规则：\n" +
            "1、若办理退款，退款会优先使用您原订单的支付方式进行退回。\n" +
            "2、如果所支付的订单中含有非现金部分(如优惠券)，在退款时，非现金部分不能折现。\n" +
            "3、如有疑问，请拨打客服热线： 400-1234-567";


    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        tv_shuoming.setText(shuoming);
        // Tapping the back icon only finishes the activity, which returns to whichever screen
        // started it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
