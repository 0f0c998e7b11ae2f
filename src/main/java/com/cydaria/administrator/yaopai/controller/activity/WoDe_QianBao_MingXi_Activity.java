/*
 * Runs a screen with four tabs chosen through a radio group, where each tab has its own fragment
 * and its own indicator view. The fragment list is built once, and the tab cases in
 * onCheckedChanged pass positions 0 to 3 into it, so the list order and the case order must stay
 * matched. Each tab switch goes through changeFragment, which hides the fragment shown before and
 * then shows the new one, or adds it the first time. The fragments stay alive instead of being
 * created again, and preFragment holds the one now visible.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.controller.fragment.QianBao_BuChang_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.QianBao_QuanBu_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.QianBao_ShouRu_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.QianBao_TiXian_Fragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_wode_qianbao_mingxi)
public class WoDe_QianBao_MingXi_Activity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rb_mingxi_quanbu)
    RadioButton rb_mingxi_quanbu;
    @ViewInject(R.id.rg_dingdan_menu)
    RadioGroup rg_dingdan_menu;
    @ViewInject(R.id.line1)
    View line1;
    @ViewInject(R.id.line2)
    View line2;
    @ViewInject(R.id.line3)
    View line3;
    @ViewInject(R.id.line4)
    View line4;
    /**
     * Always holds four entries, and index i is the fragment for the i-th tab case below.
     */
    private List<Fragment> fragments;
    /**
     * Null until the first tab is selected; changeFragment hides it before showing the next
     * fragment.
     */
    private Fragment preFragment;

    @Override
    protected void init() {
        super.init();
        fragments=new ArrayList<>();
        fragments.add(new QianBao_QuanBu_Fragment());
        fragments.add(new QianBao_ShouRu_Fragment());
        fragments.add(new QianBao_BuChang_Fragment());
        fragments.add(new QianBao_TiXian_Fragment());
    }

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        rg_dingdan_menu.setOnCheckedChangeListener(this);
        // The listener is set before this call, so checking the first button runs onCheckedChanged
        // and displays fragment 0 with line1. The fragments list must already be filled at this
        // point.
        rb_mingxi_quanbu.setChecked(true);
    }

    @Override
    protected void initData() {
        super.initData();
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
        // Each case shows one indicator view and hides the other three, so only the underline of
        // the selected tab is visible.
        switch (checkedId) {

            case R.id.rb_mingxi_quanbu:
                changeFragment(0);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                break;
            case R.id.rb_mingxi_shouru:
                changeFragment(1);
                line2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);

                break;
            case R.id.rb_dingdan_buchang:
                changeFragment(2);
                line3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);

                break;
            case R.id.rb_dingdan_tixian:
                changeFragment(3);
                line4.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);

                break;
        }
    }

    private void changeFragment(int index){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment=fragments.get(index);
        if (preFragment!=null){
            transaction.hide(preFragment);
        }
        // A fragment is added to the container only the first time; after that it is just shown
        // again, so its views and state survive tab switches.
        if (fragment.isAdded()){
            transaction.show(fragment);
        }else{
            transaction.add(R.id.contain,fragment);
        }
        transaction.commit();
        // Set right after commit, which runs later, so this already points to the new fragment
        // before the transaction is applied.
        preFragment=fragment;
    }

}
