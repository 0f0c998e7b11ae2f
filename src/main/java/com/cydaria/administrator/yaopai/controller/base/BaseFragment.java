/*
 * Base fragment whose subclasses build their view in initView, which onCreateView returns, and
 * load data in initData, which runs one main-loop message after onActivityCreated.
 */
package com.cydaria.administrator.yaopai.controller.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflater and container are not used, so initView must build and return the root view by
        // itself.
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // after the fragment transaction: support-v4 r7's ViewPager.setAdapter runs its own transaction at once
        new Handler().post(new Runnable() {
            public void run() {
                initData();
            }
        });
    }

    public abstract View initView();

    public void initData() {
    }
}
