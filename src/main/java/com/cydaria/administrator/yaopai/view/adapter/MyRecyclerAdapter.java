/*
 * Binds AVBean items to rows inflated from lv_shequ_activitydetail in an auto-loading list built
 * on BaseAutoLoadMoreAdapter. Each row gets a MyBaseViewHolder that looks up its five views once.
 * Binding fills in the cover, like count, author name and avatar, and comment count from mData,
 * with fallbacks when author or comments is null. getItemHeight measures a row without constraints
 * to report its natural height.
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

public class MyRecyclerAdapter extends BaseAutoLoadMoreAdapter<AVBean> {


    public MyRecyclerAdapter(Context context, WrapRecyclerView wrapRecyclerView, ArrayList<AVBean> arrayList) {

        super(context, wrapRecyclerView, arrayList);
    }

    @Override
    public BaseAutoLoadMoreAdapter.BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lv_shequ_activitydetail, viewGroup, false);
        return new MyBaseViewHolder(view);
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // 计算每个item的高度
        View itemView = holder.itemView;
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the row reports the height its content wants
        // without needing a parent layout pass.
        itemView.measure(0, 0);
        int Height = itemView.getMeasuredHeight();
        return Height;
    }

    @Override
    public void onBindBaseViewHolder(BaseAutoLoadMoreAdapter.BaseViewHolder baseHolder, int i) {
        MyBaseViewHolder holder = (MyBaseViewHolder) baseHolder;
        GlideUtils.setImageImg(mData.get(i).cover, holder.iv_img);
        // Appending an empty string turns the value into text before it reaches setText.
        holder.tv_like.setText(mData.get(i).like + "");
        if (mData.get(i).author != null) {
            holder.tv_name.setText(mData.get(i).author.nickName);

            GlideUtils.setCircleImg(mData.get(i).author.avatarUrl, holder.iv_avatar);
        } else {
            // With no author, a fixed placeholder name is shown and the avatar is loaded from a
            // white color resource, so a recycled row does not keep the previous author's picture.
            holder.tv_name.setText("匿名");
            Glide.with(UiUtils.getContext()).load(R.color.color_white).into(holder.iv_avatar);
        }
        if (mData.get(i).comments != null) {
            // The count is the length of comments, so three entries show "3"; a null value shows
            // "0".
            holder.tv_pinglun.setText(mData.get(i).comments.length() + "");
        } else {
            holder.tv_pinglun.setText("0");
        }
    }

    /**
     * Holds the row's view references so binding does not repeat the findViewById lookups.
     */
    class MyBaseViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {
        ImageView iv_img;
        TextView tv_like;
        TextView tv_name;
        ImageView iv_avatar;
        TextView tv_pinglun;

        public MyBaseViewHolder(View view) {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_like = (TextView) view.findViewById(R.id.tv_like);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tv_pinglun = (TextView) view.findViewById(R.id.tv_pinglun);
        }
    }
}
