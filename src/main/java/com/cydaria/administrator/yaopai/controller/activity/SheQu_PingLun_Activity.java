/*
 * Shows one community album (its cover, description, author, age, like count and comments) and
 * lets a logged-in user like it or comment on it. The album is fetched from the cloud backend
 * using the objectId passed in the launching Intent. initData reads the Intent extras, and the
 * first window-focus event starts the refresh animation and calls filldata, which checks the
 * user's existing like and fetches the Album to fill the views and the comment list. Likes are
 * stored as separate Like records: onClick counts today's records before addLike saves a new one
 * and increments the album's like field. sendMessage appends a comment and calls filldata again to
 * reload the screen. Login state comes from the SQ_Login shared-preference flag.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AVBean;
import com.cydaria.administrator.yaopai.Model.bean.AuthorBean;
import com.cydaria.administrator.yaopai.Model.bean.CommentBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.MyListView;
import com.cydaria.administrator.yaopai.view.adapter.MyPullListener;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * The layout is bound by the ContentView annotation, and each ViewInject field is filled by
 * ViewUtils.inject in initView, so those fields are null before that call.
 */
@ContentView(R.layout.activity_shequ_pinglun)
public class SheQu_PingLun_Activity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;/*头像*/
    @ViewInject(R.id.iv_image)
    ImageView iv_image;/*图片*/
    @ViewInject(R.id.iv_like)
    ImageView iv_like;/*点赞图标*/
    @ViewInject(R.id.iv_share)
    ImageView iv_share;/*分享图标*/

    @ViewInject(R.id.tv_nickname)
    TextView tv_nickname;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_send)
    TextView tv_send;/*发表*/
    @ViewInject(R.id.tv_like)
    TextView tv_like;
    @ViewInject(R.id.tv_tag)
    TextView tv_tag;/*发布在话题中*/

    @ViewInject(R.id.ll_like)
    LinearLayout ll_like;

    @ViewInject(R.id.rl_tag)
    RelativeLayout rl_tag;

    @ViewInject(R.id.et_pinglun)
    EditText et_pinglun;/*评论内容*/

    @ViewInject(R.id.lv_pinglun)
    MyListView lv_pinglun;

    @ViewInject(R.id.pullscoll)
    PullableScrollView pullscoll;

    private Date createdAt;
    /**
     * Scratch values for timeCha (elapsed milliseconds, whole minutes elapsed and the label text);
     * every call overwrites them, including the calls made while drawing each list row.
     */
    private long LongEntryDate;
    private String strEntryDate;
    private long currentTime;
    private long entryDate;
    private String objectId;/*组图id*/
    private String avatarUrl;
    private String cover;
    /**
     * Like count as last read from the album; addLike adds one locally after a successful save so
     * the label changes without fetching again.
     */
    private int pl_like;
    private String description;
    private String nickname;
    private boolean isActivity;/*是否来自活动*/
    private String title;
    private PullToRefreshLayout ptrl;

    /**
     * Cached row views for MyPingLunAdapter, kept in the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView iv_image;
        TextView tv_name, tv_date, tv_content;
    }

    /**
     * Comments of the current album, rebuilt from its comments JSON array on each fetch and read
     * by position in the adapter.
     */
    List<AVBean> AVBeanList = new ArrayList<>();
    /**
     * This user's Like records for this album that fall within today's window, rebuilt on each
     * like tap to enforce the daily limit.
     */
    List<AVObject> like_list =new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        // Pull-up loading is turned off, so only pull-down refresh is available; the scroll view
        // field is then replaced with the layout's own pullable view so both refer to the same
        // instance.
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setPullUpEnable(false);
        ptrl.setOnPullListener(new MyPullListener());
        pullscoll=(PullableScrollView)ptrl.getPullableView();
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // objectId selects the Album that every fetch, like and comment on this screen targets;
        // isActivity and title only decide whether the topic tag is shown.
        objectId = intent.getStringExtra("objectId");
        isActivity = intent.getBooleanExtra("isActivity",false);
        title = intent.getStringExtra("title");

    }

    private boolean isFirstIn = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus can return many times (for example after the login screen), so this flag
        // limits the automatic load to the first time; after that, filldata is called in this
        // class only from sendMessage.
        if (isFirstIn) {
            ptrl.autoRefresh();
            // 执行下拉刷新的动画
            filldata();
            isFirstIn = false;
        }
    }
    /**
     * Runs only when logged in: it queries Like records that match both the current user and this
     * album. Any match switches the like button to its selected style, while no match or a failed
     * query leaves the default look. It expects AVUser.getCurrentUser() to be non-null whenever
     * SQ_Login is true.
     */
    private void judgeLike() {
        boolean sq_login_like = (boolean) SPUtils.getParam(UiUtils.getContext(), "SQ_Login", false);
        if (sq_login_like){

            /*查询是否已经点过赞*/
            AVQuery query = new AVQuery("Like");
            query.whereEqualTo("userId",AVUser.getCurrentUser().getObjectId());
            query.whereEqualTo("albumId",objectId);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        if (list.size()==0){

                        }else {
                            ll_like.setBackgroundResource(R.drawable.textview_sq_select_bg);
                            tv_like.setTextColor(getResources().getColor(R.color.menu_item_text_color));
                            iv_like.setImageResource(R.mipmap.sq_like);
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * 填充数据
     */
    private void filldata() {
        judgeLike();
        if (isActivity){
            /*来自活动*/
            rl_tag.setVisibility(View.VISIBLE);
            // The tag row appears only for entries opened from an activity, and shows the topic
            // title from the Intent.
            tv_tag.setText("发布于 #"+title);
        }
        // createWithoutData builds a reference that carries only the id; fetchInBackground loads
        // its fields, and the views are filled later in the callback.
        AVObject Album = AVObject.createWithoutData("Album",objectId);
        Album.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // On a fetch error the views keep whatever they showed before.
                if (e != null) {
                    e.printStackTrace();
                    return;
                }

                description = avObject.getString("description");
                cover = avObject.getString("cover");
                pl_like = avObject.getInt("like");

                createdAt = avObject.getCreatedAt();
                timeCha(tv_time,createdAt);
                try {
                    // The author is read as a nested JSON object. A JSONException here or in any
                    // comment skips the rest of this block, including the adapter update, but the
                    // cover, description and like count below are still set.
                    avatarUrl = avObject.getJSONObject("author").getString("avatarUrl");
                    nickname = avObject.getJSONObject("author").getString("nickName");
                    // Cleared before rebuilding so that a reload after posting does not duplicate
                    // the comments already listed.
                    AVBeanList.clear();
                    if (avObject.getJSONArray("comments") != null) {
                        for (int i = 0; i < avObject.getJSONArray("comments").length(); i++) {
                            AVBean bean = new AVBean();
                            bean.content = avObject.getJSONArray("comments").getJSONObject(i).getString("content");
                            // createAt is kept as a string and parsed by dateFormat only when its
                            // row is drawn.
                            bean.createAt = avObject.getJSONArray("comments").getJSONObject(i).getString("createAt");
                            AuthorBean authorBean = new AuthorBean();
                            authorBean.nickName = avObject.getJSONArray("comments").getJSONObject(i).getJSONObject("author").getString("nickName");
                            authorBean.avatarUrl = avObject.getJSONArray("comments").getJSONObject(i).getJSONObject("author").getString("avatarUrl");
                            bean.author = authorBean;
                            AVBeanList.add(bean);
                        }
                        // A new adapter over the shared list is attached only when the comments
                        // array exists.
                        lv_pinglun.setAdapter(new MyPingLunAdapter());
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // These run after the try block, so avatarUrl and nickname keep their earlier
                // values if the JSON read failed.
                GlideUtils.setfitImageImg(cover,iv_image);
                GlideUtils.setCircleImg(avatarUrl,iv_avatar);
                tv_desc.setText(description);
                tv_nickname.setText(nickname);
                tv_like.setText(pl_like+"");
            }
        });


    }

    private class MyPingLunAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AVBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read AVBeanList directly by position, so getItem and getItemId are not relied
            // on here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_pinglun, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GlideUtils.setCircleImg(AVBeanList.get(position).author.avatarUrl,holder.iv_image);
            holder.tv_name.setText(AVBeanList.get(position).author.nickName);
            Date DateString = dateFormat(AVBeanList.get(position).createAt);
            timeCha(holder.tv_date, DateString);
            holder.tv_content.setText(AVBeanList.get(position).content);
            return convertView;
        }
    }

    /**
     * Writes a relative age into the given label from whole minutes elapsed. Under 60 minutes it
     * shows minutes, under 1440 it shows hours, and under 365 days it shows days; anything else,
     * including a future date (a negative value), clears the label. For example, 150 minutes gives
     * 150 / 60 = 2 hours, and 3000 minutes gives 3000 / 60 / 24 = 2 days. A null date changes
     * nothing.
     */
    private void timeCha(TextView tv_time,Date createdAt) {
        if (createdAt != null) {
            LongEntryDate = createdAt.getTime();
            currentTime = System.currentTimeMillis();
            entryDate = (currentTime - LongEntryDate) / 1000 / 60;

            if (entryDate >= 0 && entryDate < 60) {
                strEntryDate = String.valueOf(entryDate);
                tv_time.setText(strEntryDate + "分前");
            } else if (entryDate >= 60 && entryDate < 24 * 60) {
                strEntryDate = String.valueOf(entryDate / 60);
                tv_time.setText(strEntryDate + "小时前");
            } else if (entryDate >= 24 * 60 && entryDate / 60 / 24 < 365) {
                strEntryDate = String.valueOf(entryDate / 60 / 24);
                tv_time.setText(strEntryDate + "天前");
            } else {
                tv_time.setText("");
            }
        }
    }
    @Override
    protected void initListener() {
        // Back, send and the like area are handled in onClick by view id.
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ll_like.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }


    /**
     * Seconds since the epoch for today at 00:00:01 in the device's default time zone; used as the
     * exclusive lower bound of today's like window.
     */
    public static int getTimesmorning(){
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return (int) (cal.getTimeInMillis()/1000);
    }

    /**
     * Seconds since the epoch for today at the given hour, minute and second; called with 23:59:59
     * as the exclusive upper bound.
     */
    public static int getTimesnight(int hour,int min,int second){
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.MILLISECOND, 0);
        return (int) (cal.getTimeInMillis()/1000);
    }
    private int timesnight,timesmorning;
    int like_num = 0;
    List<String> List = new ArrayList<>();
    @Override
    public void onClick(View v) {
        // The like and send branches both check the SQ_Login preference first and send users who
        // are not logged in to the login screen.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_like:
                /*点赞*/
                boolean sq_login_like = (boolean) SPUtils.getParam(UiUtils.getContext(), "SQ_Login", false);
                if (sq_login_like){
                    // Both bounds are compared strictly below, so a like saved at 00:00:00,
                    // 00:00:01 or 23:59:59 is not counted toward today's limit.
                    timesnight = getTimesnight(23, 59, 59);

                    timesmorning = getTimesmorning();
                    AVQuery query = new AVQuery("Like");
                    query.whereEqualTo("userId",AVUser.getCurrentUser().getObjectId());
                    query.whereEqualTo("albumId",objectId);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e == null) {
                                // With no earlier like at all, the new like is saved straight
                                // away.
                                if (list.size()==0){
                                    /*没有点过赞*/
                                    addLike();
                                }else {
                                    like_list.clear();
                                    for (int i = 0;i< list.size();i++){
                                        // Creation time is reduced to whole seconds so it can be
                                        // compared with the bounds.
                                        int likecreatetime = (int) (list.get(i).getCreatedAt().getTime()/1000);
                                        if (likecreatetime>timesmorning&&likecreatetime<timesnight){
                                            like_list.add(list.get(i));
                                        }
                                    }
                                    // More than two likes today means three already exist, so the
                                    // request is refused. With zero to two likes, another is
                                    // saved, which allows up to three per day.
                                    if (like_list.size()>2){
                                        MyToast.showText("今天点赞次数已经到达3次，请明天再试");
                                    }else {
                                        addLike();
                                    }
                                }
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });

                }else {
                    // The login screen is opened with request code 200.
                    Intent intent_join = new Intent(this, SheQu_Login_Activity.class);
                    startActivityForResult(intent_join, 200);
                }

                break;
            case R.id.tv_send:
                boolean sq_login = (boolean) SPUtils.getParam(UiUtils.getContext(), "SQ_Login", false);
                if (sq_login){
                    sendMessage();
                }else {
                    Intent intent_join = new Intent(this, SheQu_Login_Activity.class);
                    startActivity(intent_join);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves a new Like record linking the current user and this album; a failed save shows
     * nothing. On success it restyles the button and bumps the local count, then saves an album
     * reference. In that save's callback it increments the stored like field by one and saves
     * again, so the server count changes by increment rather than by writing pl_like.
     */
    private void addLike() {
        final AVObject likes = new AVObject("Like");
        likes.put("status", 1);
        likes.put("userId",AVUser.getCurrentUser().getObjectId());
        likes.put("albumId",objectId);
        likes.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e==null){
                    MyToast.showText("点赞成功");
                    ll_like.setBackgroundResource(R.drawable.textview_sq_select_bg);
                    tv_like.setTextColor(getResources().getColor(R.color.menu_item_text_color));
                    iv_like.setImageResource(R.mipmap.sq_like);
                    // The label changes at once, for example from 7 to 8, without fetching the
                    // album again.
                    pl_like = pl_like+1;
                    tv_like.setText(pl_like+"");
                    final AVObject theTodo = AVObject.createWithoutData("Album", objectId);
                    theTodo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {

                            theTodo.increment("like", 1);
                            // 将该值同步到云端
                            theTodo.saveInBackground();

                        }
                    });
                }
            }
        });
    }

    /**
     * Overwritten on every send with the current user's profile at that moment.
     */
    private AuthorBean bean;
    /**
     * Rejects input that is blank after trimming. Otherwise it builds a CommentBean with the text
     * and a copy of the current user's profile fields, and adds it to the album's comments array
     * through add. On success it reloads the screen and clears the input; on failure the typed
     * text stays.
     */
    private void sendMessage() {
       if (TextUtils.isEmpty(et_pinglun.getText().toString().trim())){
           MyToast.showText("评论不能为空");
       }else {
           AVObject todo = AVObject.createWithoutData("Album", objectId);
           CommentBean comment = new CommentBean();
           comment.content = et_pinglun.getText().toString().trim();
           bean = new AuthorBean();
           bean.createdAt = AVUser.getCurrentUser().getCreatedAt();
           bean.updatedAt = AVUser.getCurrentUser().getUpdatedAt();
           bean.objectId = AVUser.getCurrentUser().getObjectId();
           bean.signature = AVUser.getCurrentUser().getString("signature");
           bean.nickName = AVUser.getCurrentUser().getString("nickName");
           bean.mobilePhoneNumber = AVUser.getCurrentUser().getString("mobilePhoneNumber");
           bean.province = AVUser.getCurrentUser().getString("province");
           bean.avatarUrl = AVUser.getCurrentUser().getString("avatarUrl");
           bean.userName = AVUser.getCurrentUser().getString("userName");
           bean.mobilePhoneVerified = AVUser.getCurrentUser().getBoolean("mobilePhoneVerified");

           comment.author = bean;
           todo.add("comments",comment);
           todo.saveInBackground(new SaveCallback() {
               @Override
               public void done(AVException e) {
                   if (e==null){
                       MyToast.showText("发表成功");
                       // filldata runs judgeLike again and fetches the album again, so AVBeanList
                       // is rebuilt from the server copy, which now includes the new comment.
                       filldata();
                       et_pinglun.setText("");
                   }else {
                       MyToast.showText("发表失败");
                   }
               }
           });
       }
    }

    /**
     * Parses a comment's createAt string with the English-locale pattern shown; on a
     * ParseException it logs the error and returns null, which timeCha treats as nothing to
     * display.
     */
    public Date dateFormat(String dataString){
        SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.ENGLISH);   //Tue Jan 08 09:15:11 CST 2013
        Date date = null;
        try{
            date =  sf.parse(dataString);
        }catch(ParseException e){
            e.printStackTrace();
        }
        return date;
    }

}
