/*
 * Construction alone already disables the view, before start is called, so a TimerCount that is
 * never started leaves the view disabled.
 */
package com.cydaria.administrator.yaopai.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时中显示剩余秒数并不可点击，结束后恢复原来的文字
 */
public class TimerCount extends CountDownTimer {
    private final TextView textView;
    private final CharSequence text;

    public TimerCount(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.text = textView.getText();
        textView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value: 59,900 ms left shows 59s.
        textView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setEnabled(true);
    }
}
