/*
 * Builds a four-page swipeable "discover" screen with a tab strip, and keeps each tab's underline
 * indicator in step with the visible page. initView inflates the layout, looks up the pager, the
 * four tab areas and the four indicator lines, and stores them in fields. initData then relies on
 * those fields: it fills the fragment list, attaches the adapter and wires the click and
 * page-change listeners. So initView has to run before initData. Tabs, indicator lines and list
 * entries share the indices 0 to 3.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页--发现页面
 */
public class Main_Faxian_Fragment extends BaseFragment {
    private ViewPager vp_pager;
    /**
     * Page fragments in pager order; the adapter reads this same list, so its index order is the
     * page order.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Underline indicators, one per tab; only the one for the current page is meant to be visible.
     */
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    /**
     * Clickable tab areas; each one jumps the pager to the page with the matching index.
     */
    private RelativeLayout rl_pager1;
    private RelativeLayout rl_pager2;
    private RelativeLayout rl_pager3;
    private RelativeLayout rl_pager4;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_faxian);
        ViewUtils.inject(this, view);
        vp_pager = (ViewPager) view.findViewById(R.id.vp_pager);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);
        line4 = view.findViewById(R.id.line4);
        rl_pager1 = (RelativeLayout) view.findViewById(R.id.rl_pager1);
        rl_pager2 = (RelativeLayout) view.findViewById(R.id.rl_pager2);
        rl_pager3 = (RelativeLayout) view.findViewById(R.id.rl_pager3);
        rl_pager4 = (RelativeLayout) view.findViewById(R.id.rl_pager4);
        // The pager starts on page 0 and no selection callback fires for that first page, so the
        // first indicator is made visible here by hand.
        line1.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void initData() {
        // Add order fixes the page indices: recommend is 0 and activity is 3, matching
        // rl_pager1..4 and line1..4. Each call appends four more entries.
        fragments.add(new Faxian_TuiJian_Fragment());
        fragments.add(new Faxian_MoTe_Fragment());
        fragments.add(new Faxian_HuaZhuangShi_Fragment());
        fragments.add(new Faxian_HuoDong_Fragment());
        // The cast succeeds because the field was created as an ArrayList.
        vp_pager.setAdapter(new MyFragmentAdapter(getFragmentManager(), (ArrayList<Fragment>) fragments));
        vp_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        rl_pager1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true gives an animated scroll. The page change that follows fires
                // onPageSelected, which moves the indicator, so the click handlers leave the lines
                // alone.
                vp_pager.setCurrentItem(0, true);
            }
        });
        rl_pager2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_pager.setCurrentItem(1, true);
            }
        });
        rl_pager3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_pager.setCurrentItem(2, true);
            }
        });
        rl_pager4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_pager.setCurrentItem(3, true);
            }
        });

    }

    /**
     * Serves pages straight from the supplied list, so the page count is the list size.
     */
    public class MyFragmentAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> list;

        public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }


        @Override
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Shows the indicator for the selected page and hides the other three. For example,
         * swiping to position 2 shows line3 and hides line1, line2 and line4. A position outside 0
         * to 3 leaves every indicator unchanged.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
            } else if (position == 1) {
                line2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
            } else if (position == 2) {
                line3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
            } else if (position == 3) {
                line4.setVisibility(View.VISIBLE);
                line3.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
