/*
 * Builds the community home screen: a banner of activity covers above a grid of album covers, both
 * fetched in the background from LeanCloud (avoscloud). On the first window focus it starts the
 * pull-to-refresh animation and runs two queries. "Activity" rows become ActivityBean objects plus
 * cover URLs that feed the banner, and "Album" rows become AVBean objects that MyCoverAdapter
 * shows. Taps on the banner or the grid use the tapped position as an index into those same lists,
 * so list order must match display order. The "wode" area opens the personal centre or the login
 * screen, depending on a stored "SQ_Login" flag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AVBean;
import com.cydaria.administrator.yaopai.Model.bean.ActivityBean;
import com.cydaria.administrator.yaopai.Model.bean.ContentBean;
import com.cydaria.administrator.yaopai.Model.bean.CoverBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.BannerView;
import com.cydaria.administrator.yaopai.view.MyGridView;
import com.cydaria.administrator.yaopai.view.adapter.MyPullListener;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@ContentView(R.layout.activity_shequ)
public class SheQu_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rl_wode)
    RelativeLayout rl_wode;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.pull_refresh_grid)
    MyGridView mPullRefreshGridView;
    @ViewInject(R.id.pullscoll)
    PullableScrollView pullscoll;
    private List<ImageView> dots = new ArrayList<>();
    /**
     * Album rows in query order. A grid position is used directly as an index here.
     */
    List<AVBean> AVBeanList = new ArrayList<>();
    /**
     * Filled in step with ActivityUrlList. For a given row, either both lists get an entry or
     * neither does, so banner slide i always maps to ActivityBeanList entry i.
     */
    List<ActivityBean> ActivityBeanList = new ArrayList<>();
    List<String> ActivityUrlList = new ArrayList<>();
    private MyCoverAdapter mAdapter;
    private PullToRefreshLayout ptrl;
    /**
     * Window focus changes on every gain and loss, so this flag limits the refresh and the two
     * queries to the first call.
     */
    private boolean isFirstIn = true;
    private int index = 0;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();

        //获得PullToRefreshLayout和PullableScrollView控件
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Only pull-down refresh is allowed; pull-up loading is turned off.
        ptrl.setPullUpEnable(false);
        ptrl.setOnPullListener(new MyPullListener());
        // Replaces the injected scroll view with the instance the refresh layout actually
        // controls.
        pullscoll = (PullableScrollView) ptrl.getPullableView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstIn) {
            ptrl.autoRefresh();
            queryActivity();
            queryAlbum();
            isFirstIn = false;
        }
    }

    private void queryActivity() {
        // Oldest activity first, so the earliest-created activity becomes the first banner slide.
        AVQuery<AVObject> avActivityQuery = new AVQuery<>("Activity");
        avActivityQuery.orderByAscending("createdAt");
        avActivityQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            ActivityBean activityBean = new ActivityBean();
                            CoverBean coverBean = new CoverBean();
                            ContentBean contentBean = new ContentBean();
                            try {
                                activityBean.title = list.get(i).getString("title");
                                activityBean.objectId = list.get(i).getObjectId();
                                // A missing or malformed JSON field throws before anything is
                                // added, and that row is skipped. For example, with three rows
                                // where the second is bad, the banner shows two slides: positions
                                // 0 and 1 map to rows one and three.
                                coverBean.url = list.get(i).getJSONObject("cover").getString("url");
                                contentBean.url = list.get(i).getJSONObject("content").getString("url");
                                ActivityUrlList.add(coverBean.url);
                                activityBean.cover = coverBean;
                                activityBean.content = contentBean;
                                ActivityBeanList.add(activityBean);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    // An empty result or a result with only bad rows leaves the banner unstarted.
                    if (ActivityUrlList.size() > 0) {
                        BannerView.startBanner(banner, ActivityUrlList);
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    private void queryAlbum() {
        AVQuery<AVObject> avQuery = new AVQuery<>("Album");
        // Newest album first.
        avQuery.orderByDescending("createdAt");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // Cleared before refilling, so a later run of this query replaces the grid
                    // contents instead of appending to them.
                    AVBeanList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        AVBean avbean = new AVBean();
                        avbean.cover = list.get(i).getString("cover");
                        avbean.objectId = list.get(i).getObjectId();
                        AVBeanList.add(avbean);
                    }
                    // A fresh adapter is attached each time, and it reads AVBeanList directly.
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
                // Valid only while AVBeanList still matches what the grid is showing.
                intent.putExtra("objectId", AVBeanList.get(position).objectId);
                startActivity(intent);
            }
        });

        iv_back.setOnClickListener(this);
        rl_wode.setOnClickListener(this);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(UiUtils.getContext(), SheQu_ActivityDetailActivity.class);
                // The whole bean goes into the Intent, so ActivityBean must be Serializable or
                // Parcelable for this putExtra call to compile.
                intent.putExtra("acbean", ActivityBeanList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_wode:
                // false is the default passed to SPUtils, so a user who has never logged in goes
                // to the login screen.
                Boolean SQ_Login = (Boolean) SPUtils.getParam(UiUtils.getContext(), "SQ_Login", false);
                if (SQ_Login) {
                    Intent intent = new Intent(this, SheQu_PersonCenter_Activity.class);
                    startActivity(intent);
                } else {
                    Intent intent_join = new Intent(this, SheQu_Login_Activity.class);
                    startActivity(intent_join);
                }
                break;
        }
    }

    /**
     * Grid adapter with one image per album, drawn from the activity's AVBeanList rather than its
     * own copy.
     */
    private class MyCoverAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public MyCoverAdapter() {
            inflater = (LayoutInflater) UiUtils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AVBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AVBean, so callers needing the bean must index
            // AVBeanList instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view to reuse. Recycled rows
            // get their holder back from the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.lv_item_image, null);
                holder.iv_url = (ImageView) convertView.findViewById(R.id.iv_url);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The album's stored cover string is handed to GlideUtils to load into the row's
            // image.
            GlideUtils.setImageImg(AVBeanList.get(position).cover, holder.iv_url);
            return convertView;
        }
    }

    /**
     * Per-row cache of looked-up child views, stored in the row's tag.
     */
    class ViewHolder {
        ImageView iv_url;
        TextView tv_desc;
    }

}
