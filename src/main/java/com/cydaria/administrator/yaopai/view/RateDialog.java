/*
 * Title-less dialog built from a layout with two text buttons. Taps on the left and right buttons
 * go to the listener set through setMyClickListener, and are ignored while none is set. Neither
 * tap dismisses the dialog here.
 */
package com.cydaria.administrator.yaopai.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.cydaria.administrator.yaopai.R;

/**
 * 版本更新对话框：更新说明 + 左右按钮，下载时显示进度条
 */
public class RateDialog extends Dialog {
    private onClickRateDialog myClickListener;

    public interface onClickRateDialog {
        void onClickLeft();

        void onClickRight();
    }

    public RateDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView; once content is added, the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myClickListener != null) {
                    myClickListener.onClickLeft();
                }
            }
        });
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myClickListener != null) {
                    myClickListener.onClickRight();
                }
            }
        });
    }

    public void setMyClickListener(onClickRateDialog myClickListener) {
        this.myClickListener = myClickListener;
    }
}
