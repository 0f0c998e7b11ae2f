/*
 * Base activity whose onCreate calls four overridable hooks in a fixed order: init, initView,
 * initData, initListener.
 */
package com.cydaria.administrator.yaopai.controller.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.ViewUtils;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
        initListener();
    }

    protected void init() {
    }

    protected void initView() {
        // Binds xUtils-annotated fields; an override of initView that skips super leaves them null
        // for initData and initListener.
        ViewUtils.inject(this);
    }

    protected void initData() {
    }

    protected void initListener() {
    }
}
