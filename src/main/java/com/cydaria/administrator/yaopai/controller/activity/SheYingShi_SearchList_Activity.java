/*
 * Shows the photographer search results passed in by the search screen as an AdBean under "bean".
 * initData takes the bean's Result list and shows the empty-state layout rl_bg only when the list
 * has no entries. It then attaches an adapter that draws each entry's avatar, nickname and city.
 * Tapping a row opens SheYingShi_Detail_Activity with that entry's Id as "UserId". Both the back
 * icon and the search icon close this screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentView(R.layout.activity_search_sheyingshi)
public class SheYingShi_SearchList_Activity extends BaseActivity implements View.OnClickListener{


    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_search)
    ImageView iv_search;

    @ViewInject(R.id.lv_photo)
    ListView lv_photo;
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;



    private ArrayList<AdBean.ADresultBean> resultList;
    private AdBean PhotographerSearchBean;


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        PhotographerSearchBean =(AdBean) getIntent().getSerializableExtra("bean");
        // This assumes the "bean" extra is present and its Result is non-null; otherwise a
        // NullPointerException is thrown here or on the size check.
        resultList = PhotographerSearchBean.Result;
        // For example, zero results leave rl_bg visible over the empty list, while three results
        // hide it and show three rows.
        if(resultList.size()!=0){
            rl_bg.setVisibility(View.GONE);
        }else{
            rl_bg.setVisibility(View.VISIBLE);
        }
        lv_photo.setAdapter(new MyGuanZhuAdapter());
    }

    @Override
    protected void initListener(){
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                // Finishing returns to the screen that started this one, where a new keyword can
                // be entered.
                finish();
                break;
        }
    }

    /**
     * The adapter reads resultList by position. getItem and getItemId return fixed values, so
     * nothing relies on them.
     */
    private class  MyGuanZhuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated and their views looked up only when no recycled row is supplied.
            // Recycled rows reuse the holder stored in their tag.
            if(convertView==null){
                viewHolder= new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_sheyingshi_guanzhulist,null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.cityname = (TextView) convertView.findViewById(R.id.tv_local);
                viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                // 将视图持有者保存到convertView中
                convertView.setTag(viewHolder);
            }else{
                viewHolder= (ViewHolder) convertView.getTag();
            }

            // 给控件赋值显示
            Glide.with(UiUtils.getContext())
            .load(resultList.get(position).Avatar+"?imageView2/1/w/200/h/200/q/75/format/jpg")
            .transform(new GlideCircleTransform(UiUtils.getContext()))
            .into(viewHolder.avatar);

            viewHolder.name.setText(resultList.get(position).NickName);
            viewHolder.cityname.setText(resultList.get(position).CityName);
            // The listener is set again on every bind because the row may be recycled. The
            // captured position makes a tap open the entry the row currently shows.
            viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent SheYingShiIntent = new Intent(SheYingShi_SearchList_Activity.this, SheYingShi_Detail_Activity.class);
                    SheYingShiIntent.putExtra("UserId",resultList.get(position).Id);
                    startActivity(SheYingShiIntent);
                }
            });

            return convertView;
        }

    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    class  ViewHolder {
        ImageView avatar;
        TextView name;
        TextView cityname;
        LinearLayout ll_item;
    }

}
