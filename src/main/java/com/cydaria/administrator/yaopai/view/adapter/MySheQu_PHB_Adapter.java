/*
 * Binds a list of AVBean items to ranking rows inflated from lv_shequ_phb_list, overriding the
 * create, bind and height hooks of BaseAutoLoadMoreAdapter, which supplies mContext and mData.
 * Each row shows the cover, a rank taken from its list position, the author's name and circular
 * avatar or an anonymous fallback, and the description.
 */
package com.cydaria.administrator.yaopai.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AVBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.bumptech.glide.Glide;
import com.jingchen.pulltorefresh.WrapRecyclerView;

import java.util.ArrayList;

/**
 * 社区 排行榜适配器
 */
public class MySheQu_PHB_Adapter extends BaseAutoLoadMoreAdapter<AVBean> {


    public MySheQu_PHB_Adapter(Context context, WrapRecyclerView wrapRecyclerView, ArrayList<AVBean> arrayList) {

        super(context, wrapRecyclerView, arrayList);
    }

    @Override
    public BaseAutoLoadMoreAdapter.BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lv_shequ_phb_list, viewGroup, false);
        return new MyBaseViewHolder(view);
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // 计算每个item的高度
        View itemView = holder.itemView;
        // A MeasureSpec of 0 means UNSPECIFIED with size 0 on both axes, so the item is measured
        // at its natural size with no limit from the parent, and the height depends on whatever
        // content the holder's view holds now.
        itemView.measure(0, 0);
        int Height = itemView.getMeasuredHeight();
        return Height;
    }

    @Override
    public void onBindBaseViewHolder(BaseAutoLoadMoreAdapter.BaseViewHolder baseHolder, int i) {
        MyBaseViewHolder holder = (MyBaseViewHolder) baseHolder;
        //封面
        GlideUtils.setImageImg(mData.get(i).cover, holder.iv_album);

        // Positions are zero-based, so position 0 shows 第1名 and position 9 shows 第10名; the rank
        // follows list order, not any field of the bean.
        holder.tv_paiming.setText("第" + (i + 1) + "名");
       //姓名和头像
        if (mData.get(i).author != null) {
            holder.tv_name.setText(mData.get(i).author.nickName);

            GlideUtils.setCircleImg(mData.get(i).author.avatarUrl, holder.iv_avatar);

        } else {
            holder.tv_name.setText("匿名");
            Glide.with(UiUtils.getContext()).load(R.color.color_white).into(holder.iv_avatar);
        }
        //描述
        holder.tv_desc.setText(mData.get(i).description);
    }

    class MyBaseViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {
        ImageView iv_album;
        TextView tv_paiming;
        TextView tv_name;
        ImageView iv_avatar;
        TextView tv_desc;


        public MyBaseViewHolder(View view) {
            super(view);
            iv_album = (ImageView) view.findViewById(R.id.iv_album);
            tv_paiming = (TextView) view.findViewById(R.id.tv_paiming);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        }
    }
}
