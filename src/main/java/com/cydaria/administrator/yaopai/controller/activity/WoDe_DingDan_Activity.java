/*
 * Order screen with a radio-button tab bar that swaps among five order-status fragments inside the
 * R.id.contain container. init builds the fragment list, and its indices must match the cases in
 * onCheckedChanged. initView attaches the listener and checks the first tab, which shows fragment
 * 0 through changeFragment. preFragment is the state shared between calls and marks which fragment
 * to hide next. The first two tab labels depend on the stored "Type" preference.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.controller.fragment.DingDan_DaiFuKuan_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.DingDan_DaiQueRen_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.DingDan_PaiSheZhong_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.DingDan_YiGuanBi_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.DingDan_YiWanCheng_Fragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_dingdan)
public class WoDe_DingDan_Activity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rg_dingdan_menu)
    RadioGroup rg_dingdan_menu;
    @ViewInject(R.id.rb_dingdan_dfk)
    RadioButton rb_dingdan_dfk;
    @ViewInject(R.id.rb_dingdan_dqr)
    RadioButton rb_dingdan_dqr;
    /**
     * Built once, with index 0 to 4 following the tab order that onCheckedChanged uses.
     */
    private List<Fragment> fragments;
    /**
     * The fragment currently visible, or null until the first switch.
     */
    private Fragment preFragment;


    @Override
    protected void init() {
        super.init();
        fragments = new ArrayList<Fragment>();
        fragments.add(new DingDan_DaiFuKuan_Fragment());
        fragments.add(new DingDan_DaiQueRen_Fragment());
        fragments.add(new DingDan_PaiSheZhong_Fragment());
        fragments.add(new DingDan_YiWanCheng_Fragment());
        fragments.add(new DingDan_YiGuanBi_Fragment());

    }

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        rg_dingdan_menu.setOnCheckedChangeListener(this);
        // Checking the tab fires onCheckedChanged synchronously, so fragments must already be
        // built when this runs.
        rb_dingdan_dfk.setChecked(true);

        // A nonzero stored Type, such as 1, gives the labels 已预约 and 待接单. A value of 0, the
        // default passed here, gives 待付款 and 待确认.
        int type = (int) SPUtils.getParam(UiUtils.getContext(),"Type",0);
        if(type != 0) {
            rb_dingdan_dfk.setText("已预约");
            rb_dingdan_dqr.setText("待接单");

        }else {
            rb_dingdan_dfk.setText("待付款");
            rb_dingdan_dqr.setText("待确认");

        }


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

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An ID not listed here leaves the shown fragment unchanged.
        switch (checkedId) {
            case R.id.rb_dingdan_dfk:
                changeFragment(0);
                break;
            case R.id.rb_dingdan_dqr:
                changeFragment(1);
                break;
            case R.id.rb_dingdan_psz:
                changeFragment(2);
                break;

            case R.id.rb_dingdan_ywc:
                changeFragment(3);
                break;
            case R.id.rb_dingdan_ygb:
                changeFragment(4);
                break;

        }
    }

    /**
     * Each fragment is added to the container at most once and afterwards only hidden or shown, so
     * its views and state survive tab switches.
     */
    private void changeFragment(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragments.get(position);
        //先把之前显示的fragment隐藏
        if (preFragment != null) {
            transaction.hide(preFragment);
        }
        // Trace: the first tab adds fragment 0. Tab three then hides 0 and adds 2. Returning to
        // tab one hides 2 and shows 0 without adding it again.
        if (fragment.isAdded()) {
            //如果fragment已经被事务添加过了，就不用添加
            transaction.show(fragment);
        } else {
            transaction.add(R.id.contain, fragment);
        }
        transaction.commit();
        // Recorded right after commit, which is applied asynchronously, so the next call hides
        // this fragment.
        preFragment = fragment;
    }

}
