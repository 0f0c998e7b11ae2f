/*
 * Shows a full-screen animated GIF splash, then opens MainActivity after three seconds and closes
 * itself. initData posts a delayed INTO_MAIN message to the handler field. onDestroy removes that
 * message, so leaving the splash early does not launch the main screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    public static final int INTO_MAIN = 1;
    @ViewInject(R.id.giv_demo)
    ImageView giv_demo;
    private GifImageView gifImageView;

    @Override
    protected void initView() {
        // A window feature must be requested before content is added to the window, so these
        // window calls come before super.initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.initView();
        ViewUtils.inject(this);
        // This is the same view as giv_demo, cast to GifImageView so it can hold the animated
        // drawable.
        gifImageView = (GifImageView) findViewById(R.id.giv_demo);
    }

    @Override
    protected void initData() {
        super.initData();
        GifDrawable gifDrawable = null;
        // If decoding fails, gifDrawable stays null and the view is cleared, but the timer below
        // still starts, so navigation happens anyway.
        try {
            gifDrawable = new GifDrawable(getResources(), R.drawable.defoultlogo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifImageView.setImageDrawable(gifDrawable);
        handler.sendEmptyMessageDelayed(INTO_MAIN, 3000);
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INTO_MAIN:
                    jump2Main();
                    // Finishing removes the splash from the back stack, so pressing Back on the
                    // main screen does not return here.
                    finish();
                    break;
            }
        }
    };

    /**
     * 跳轉到主頁面
     */

    public void jump2Main() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(INTO_MAIN);
    }
}
