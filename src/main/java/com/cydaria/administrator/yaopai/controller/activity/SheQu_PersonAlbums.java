/*
 * Shows the current user's albums as a grid of cover images, with the album count in tv_num.
 * queryAlbums fetches the Album rows whose author.objectId is the logged-in user's id, fills
 * AVBeanList with each cover and objectId, and only then creates and attaches the grid adapter.
 * Tapping a cover opens SheQu_PingLun_Activity for that album's objectId.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AVBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.MyGridView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_shequ_person_albums)
public class SheQu_PersonAlbums extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.pull_refresh_grid)
    MyGridView mPullRefreshGridView;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    private MyCoverAdapter mAdapter;
    /**
     * Shared by the query callback, the adapter and the click listener, so grid position n and
     * list index n refer to the same album.
     */
    List<AVBean> AVBeanList = new ArrayList<>();


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);

    }

    @Override
    protected void initData() {
        super.initData();
        queryAlbums();

    }

    private void queryAlbums() {
        AVQuery<AVObject> query = new AVQuery<>("Album");
        // AVUser.getCurrentUser() must be non-null here, so this screen needs a logged-in user.
        query.whereEqualTo("author.objectId", AVUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // The count shown is the number of rows this single query returned.
                    tv_num.setText(list.size() + "");
                    AVBeanList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        AVBean bean = new AVBean();
                        bean.cover = list.get(i).getString("cover");
                        bean.objectId = list.get(i).getObjectId();
                        AVBeanList.add(bean);
                    }
                    // A new adapter is built and attached after each successful query, so the grid
                    // has no adapter until the data arrives.
                    mAdapter = new MyCoverAdapter();
                    mPullRefreshGridView.setAdapter(mAdapter);
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), SheQu_PingLun_Activity.class);
                // Only the objectId is passed, with no isActivity or title extras.
                intent.putExtra("objectId",AVBeanList.get(position).objectId);
                startActivity(intent);
            }
        });
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    /**
     * Reads AVBeanList from the enclosing activity instead of keeping its own copy.
     */
    private class MyCoverAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        {
            // The instance initializer runs before the constructor body, so the inflater exists
            // before getView is first called.
            inflater = (LayoutInflater) UiUtils.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AVBeanList.size();
        }

        public MyCoverAdapter() {
            super();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean; callers that need data read AVBeanList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and a ViewHolder is stored in the tag; recycled rows reuse
            // that holder instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.lv_item_image, null);
                holder.iv_url = (ImageView) convertView
                        .findViewById(R.id.iv_url);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();


            }
            // The cover is set on every call, including for recycled rows, so a reused view shows
            // the current position's image.
            GlideUtils.setImageImg(AVBeanList.get(position)
                    .cover, holder.iv_url);
            return convertView;
        }


    }

    /**
     * Caches a grid cell's views; only iv_url is filled in by getView.
     */
    class ViewHolder {


        TextView tv_desc;
        ImageView iv_url;

    }
}
