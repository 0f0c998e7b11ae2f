/*
 * Shows a two-page swipeable pager of fragments under a header with one tappable tab per page, and
 * keeps each tab's underline and text color in step with the selected page. initView injects the
 * annotated view fields, and initData then builds the pages and wires the tab clicks. initData
 * uses those injected views, so it must run after initView. The back icon closes the screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.controller.fragment.ShouCang_Albums_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.ShouCang_Article_Fragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_shoucang)
public class WoDe_ShouCang_Activity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.vp_pager)
    ViewPager vp_pager;
    @ViewInject(R.id.tv_albums)
    TextView tv_albums;
    @ViewInject(R.id.tv_article)
    TextView tv_article;
    @ViewInject(R.id.line1)
    View line1;
    @ViewInject(R.id.line2)
    View line2;
    @ViewInject(R.id.rl_pager1)
    RelativeLayout rl_pager1;
    @ViewInject(R.id.rl_pager2)
    RelativeLayout rl_pager2;
    /**
     * List order is page order: index 0 is the albums fragment and index 1 is the article
     * fragment. The tab clicks and onPageSelected both hard-code these indices.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        // Fills every @ViewInject field from the layout. Until this runs each view field is null,
        // so no code may touch them earlier.
        ViewUtils.inject(this);
        // Page 0 is shown first, and the page listener does not fire for that initial page, so its
        // underline is switched on here by hand.
        line1.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();

        fragments.add(new ShouCang_Albums_Fragment());
        fragments.add(new ShouCang_Article_Fragment());
        // The cast holds because fragments is created as an ArrayList. The adapter keeps this same
        // list object.
        vp_pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(),(ArrayList<Fragment>) fragments));
        vp_pager.setOnPageChangeListener(new MyOnPageChangeListener());

        rl_pager1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to page 0 with animation. The resulting page change goes through
                // onPageSelected, which restyles the tabs.
                vp_pager.setCurrentItem(0,true);
            }
        });
        rl_pager2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_pager.setCurrentItem(1,true);
            }
        });
    }

    public class MyFragmentAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;
        public MyFragmentAdapter(FragmentManager fm,ArrayList<Fragment> list) {
            super(fm);
            this.list=list;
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

        @Override
        public void onPageSelected(int position) {
            // Example: swiping to position 1 shows line2, hides line1, colors the article tab
            // colortitie and turns the albums tab white. Any other position changes nothing.
            if(position==0){
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                tv_albums.setTextColor(getResources().getColor(R.color.colortitie));
                tv_article.setTextColor(getResources().getColor(R.color.colorWhite));
            }
            else if(position==1){
                line2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.GONE);
                tv_article.setTextColor(getResources().getColor(R.color.colortitie));
                tv_albums.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous one.
                finish();
            }
        });
    }
}
