/*
 * Hosts the app's four bottom-tab pages and, at start-up, sends two background requests. init
 * builds the page list; initView wires the tab group, fetches an instant-messaging token (saved to
 * preferences and used to connect the RongIM client) and fetches version data that may lead to an
 * update prompt or a direct APK download. A download runs on its own thread and sends percentage
 * messages to a main-thread Handler that drives the progress bar, then opens the package installer
 * on the saved file. A login broadcast and the back key (exit confirmation) also steer which page
 * is shown.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.controller.base.BaseApplication;
import com.cydaria.administrator.yaopai.controller.fragment.Main_Faxian_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.Main_Jingxuan_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.Main_Wode_Fragment;
import com.cydaria.administrator.yaopai.controller.fragment.Main_Yaopai_Fragment;
import com.cydaria.administrator.yaopai.view.FlikerProgressBar;
import com.cydaria.administrator.yaopai.view.RateDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 主页面
 */

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.rb_menu_jingxuan)
    RadioButton rb_menu_jingxuan;

    @ViewInject(R.id.rg_menu)
    RadioGroup rg_menu;
    @ViewInject(R.id.rb_menu_wode)
    RadioButton rb_menu_wode;

    /**
     * Pages indexed 0 to 3 in the same order as the four radio buttons; onCheckedChanged and
     * LoginReceiver select them by these indexes.
     */
    private List<Fragment> fragments;
    /**
     * Also the page currently shown; changeFragment uses it both to hide the old page and to skip
     * a repeated switch.
     */
    private Fragment preFragment;//前一个Fragment
    private OkHttpClient okHttpClient;
    private Handler mhandler;
    private String sessionToken;
    private AdAlbumsBean IMBean;
    private String imToken;
    private IntentFilter intentFilter;
    private LoginReceiver LoginReceiver;
    private boolean isLogin;
    private DownloadApk runnable;
    /**
     * Set by downloadApk on the main thread and then read by the download thread and the progress
     * Handler, so it must be assigned before the thread starts.
     */
    FlikerProgressBar roundProgressbar;

    /**
     * Fragment order here fixes the tab-to-index mapping used everywhere else; the status-bar flag
     * exists only from KITKAT on, hence the version check.
     */
    @Override
    protected void init() {
        super.init();
        fragments = new ArrayList<>();
        fragments.add(new Main_Jingxuan_Fragment());
        fragments.add(new Main_Yaopai_Fragment());
        fragments.add(new Main_Faxian_Fragment());
        fragments.add(new Main_Wode_Fragment());
        //沉浸式模式实现
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void initView() {
        // ViewUtils.inject must run before any annotated view field is touched, or rg_menu and the
        // buttons are still null.
        super.initView();
        ViewUtils.inject(this);
        // The listener is attached before setChecked so that checking the first tab fires
        // onCheckedChanged and shows page 0 at start-up.
        rg_menu.setOnCheckedChangeListener(this);
        rb_menu_jingxuan.setChecked(true);
        // The client and main-thread Handler are created before RequestIM and RequestVersionName,
        // which both use them.
        okHttpClient = new OkHttpClient();
        mhandler = new Handler();
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");//拿到sessionToken
        if (sessionToken != null) {
            RequestIM();  //请求融云用的token
        }
        //注册广播
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.cydaria.login");
        LoginReceiver = new LoginReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(LoginReceiver, intentFilter);
        //请求版本号
        RequestVersionName();
    }

    /**
     * RadioGroup的监听事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_menu_jingxuan:
                changeFragment(0);
                break;
            case R.id.rb_menu_yaopai:
                changeFragment(1);
                break;
            case R.id.rb_menu_faxian:
                changeFragment(2);
                break;
            case R.id.rb_menu_wode:
                // Read fresh from preferences on each selection, so a login finished elsewhere is
                // seen without restarting this activity.
                islogin = (boolean) SPUtils.getParam(this, "islogin", false);
                if(islogin){
                    changeFragment(3);
                }else{
                    // The tab stays checked while the login screen opens, but the previously shown
                    // page remains visible until LoginReceiver switches it.
                    Intent intent = new Intent(UiUtils.getContext(), Login_Activity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 切换页面
     */
    private void changeFragment(int index) {
        // Example: tapping tab 2 twice finds fragments.get(2) equal to preFragment on the second
        // tap and returns before opening a transaction.
        if (fragments.get(index) == preFragment) {//已是当前页面（它的add可能还没执行），不再add一次
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = fragments.get(index);
        if (preFragment != null) {// 如果前一个fragment不为空，那么我么就隐藏它，不然会和当前的界面重叠。
            transaction.hide(preFragment);
        }
        // A page is added to the container only once; later visits just show it, so each page
        // keeps its view state between switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.container, fragment);
        }
        // commitAllowingStateLoss lets the switch go through even if the activity state has
        // already been saved, at the cost of losing it on restore.
        transaction.commitAllowingStateLoss();//提交事务
        preFragment = fragment;//把当前Fragment记录为前一个Fragment
    }

    /**
     * Preference-based login flag for the fourth tab, separate from isLogin, which comes from the
     * login broadcast.
     */
    private boolean islogin;

    /**
     * 这个方法用来请求融云用得到token
     */
    private void RequestIM() {
        //实例化表单
        RequestBody body = new FormBody.Builder()
                .add("api", "IM.Token")
                .add("tokenId", sessionToken)
                .build();
        //实例化请求
        Request.Builder builder = new Request.Builder().post(body).url("https://api.photo-app.example/");
        Request okRequest = builder.build();
        // enqueue runs the callbacks on an OkHttp worker thread, not the main thread.
        Call call = okHttpClient.newCall(okRequest);
        call.enqueue(new Callback() {
            //请求失败执行的方法
            @Override
            public void onFailure(Call call, IOException arg1) {
                System.out.println("post请求失败");
            }

            //请求成功执行的方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread; only the parsing and the token handling
                // are posted to the main thread through mhandler.
                final String json = response.body().string();
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseIMJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析请求融云返回的数据
     *
     * @param json 返回的json
     */
    public void parseIMJson(String json) {
        Gson gson = new Gson();
        IMBean = gson.fromJson(json, AdAlbumsBean.class);
        // The Result field of the reply is taken as the messaging token; it is stored under
        // imToken before connecting.
        imToken = IMBean.Result;
        //保存imToken
        SPUtils.setParam(UiUtils.getContext(), "imToken", imToken);//将获取的数据保存
        connect(imToken);
    }

    /**
     * 这个方法用来请求版本号
     */
    private void RequestVersionName() {
        Request.Builder builder = new Request.Builder().get().url("https://android.photo-app.example/v1_version/version.json");
        Request okRequest = builder.build();
        // Same thread hand-off as RequestIM: the body is read off the main thread, then parsing is
        // posted to mhandler.
        Call call = okHttpClient.newCall(okRequest);
        call.enqueue(new Callback() {
            //请求失败执行的方法
            @Override
            public void onFailure(Call call, IOException arg1) {
                System.out.println("post请求失败");
            }

            //请求成功执行的方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseVersionNameJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析请求版本号返回的数据
     *
     * @param json 返回的json
     */
    public void parseVersionNameJson(String json) {
        Gson gson = new Gson();
        AdAlbumsBean bean = gson.fromJson(json, AdAlbumsBean.class);
        String versionName = bean.VersionName;
        String title = bean.Title;
        String description = bean.Description;
        boolean isForce = bean.IsForce;
        PackageManager pm = getPackageManager();
        // Fallback used when the package lookup throws, so the comparison below always has a
        // value.
        String appVersion = "1.0.0";
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (Exception e) {
        }
        // The comparison is plain string equality, so any difference, not only a newer server
        // version, counts as an update. A forced update downloads at once; otherwise the user is
        // asked first.
        if (isForce) {
            if (!appVersion.equals(versionName)) {
                downloadApk("https://android.photo-app.example/v1_apk/new.apk");
            }
        } else {
            if (!appVersion.equals(versionName)) {
                showMyDialog(title, description);
            }
        }
    }

    /**
     * 弹出更新版本的Dialog
     *
     * @param title       标题
     * @param description 描述
     */
    private void showMyDialog(String title, String description) {
        // The dialog's title and description views are filled before show; the right button starts
        // the same download as a forced update.
        final RateDialog mDialog = new RateDialog(MainActivity.this);
        TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        TextView tv_desc = (TextView) mDialog.findViewById(R.id.tv_desc);
        tv_title.setText(title);
        tv_desc.setText(description);
        mDialog.setMyClickListener(new RateDialog.onClickRateDialog() {
            @Override
            public void onClickLeft() {
                mDialog.dismiss();
            }

            @Override
            public void onClickRight() {
                //下载新的apk
                downloadApk("https://android.photo-app.example/v1_apk/new.apk");
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }


    /**
     * 连接融云
     *
     * @param token
     */
    public void connect(String token) {
        // Connects only when running in the app's main process, so other processes of the same
        // package skip the messaging login. All three callbacks are empty, so success or failure
        // has no visible effect here.
        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(String userid) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(LoginReceiver);
    }

    /**
     * Expects the action com.cydaria.login with a boolean isLogin extra: true selects the fourth
     * tab, false returns to the first.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isLogin = intent.getBooleanExtra("isLogin", false);
            if (isLogin) {
                // setChecked can re-enter onCheckedChanged; if that already switched the page, the
                // changeFragment call below returns early at its identity check.
                rb_menu_wode.setChecked(true);
                changeFragment(3);
            } else {
                rb_menu_jingxuan.setChecked(true);
                changeFragment(0);
            }
        }
    }

    /**
     * 按返回键弹出退出确认框
     */
    int APP_EXIT = 100;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first press of back opens the exit dialog and consumes the key; auto-repeat
        // events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showDialog(APP_EXIT);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Activity's managed dialog mechanism calls this once for APP_EXIT and reuses the returned
        // dialog on later showDialog calls.
        if (id == APP_EXIT) {
            dialog = new AlertDialog.Builder(this).setMessage("确定要退出?").setTitle("客官不要走！~").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Kills the whole app process, not just this screen.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        }
        return dialog;
    }

    /**
     * 更新下载进度
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            roundProgressbar.setProgress(msg.arg1);
            if (msg.arg1 == 100) {
                roundProgressbar.finishLoad();
            }
        }
    };

    /**
     * 下载Apk
     *
     * @param url
     */
    private void downloadApk(String url) {
        // Reuses the update dialog layout but hides its text area and shows the loading area with
        // the progress bar instead.
        final RateDialog mDialog = new RateDialog(this);
        roundProgressbar = (FlikerProgressBar) mDialog.findViewById(R.id.round_flikerbar);
        RelativeLayout rl_dialog = (RelativeLayout) mDialog.findViewById(R.id.rl_dialog);
        LinearLayout loading = (LinearLayout) mDialog.findViewById(R.id.ll_loading);
        rl_dialog.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Tapping the bar closes the dialog; nothing here stops the download thread started below.
        roundProgressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // The network read blocks, so it runs on a new thread rather than the main thread.
        new Thread(new DownloadApk(url)).start();
    }

    private class DownloadApk implements Runnable {
        private String url;
        ProgressDialog dialog;
        InputStream is;
        FileOutputStream fos;

        public DownloadApk(ProgressDialog dialog, String url) {
            this.dialog = dialog;
            this.url = url;
        }

        public DownloadApk(String url) {
            this.dialog = dialog;
            this.url = url;
        }

        @Override
        public void run() {
            //下载apk
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder().get().url(url);
            Request request = builder.build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    //拿到消息体得长度
                    long allen = response.body().contentLength();
                    int alllen = (int) allen;
                    // A timestamp name means each download writes a new file instead of
                    // overwriting an earlier one.
                    File apkFile = new File(getFilesDir(), System.currentTimeMillis() + ".apk");//只有本应用能写
                    fos = new FileOutputStream(apkFile);
                    apkFile.setReadable(true, false);//安装器要能读
                    is = response.body().byteStream();
                    byte[] bys = new byte[1024];
                    int len;
                    // The running counter starts from the bar's current value and then adds raw
                    // byte counts read from the stream.
                    int progress = (int) roundProgressbar.getProgress();
                    while ((len = is.read(bys)) != -1) {
                        try {
                            Thread.sleep(1);
                            fos.write(bys, 0, len);
                            fos.flush();
                            progress += len;
                            // The cast to long keeps progress * 100 from overflowing int on large
                            // files. Example: a 2048-byte body starting at 0 gives 1024 * 100 /
                            // 2048 = 50 after the first chunk and 100 after the second, which
                            // makes the Handler call finishLoad.
                            int currlen = (int) ((long) progress * 100 / alllen);
                            Message message = handler.obtainMessage();
                            message.arg1 = currlen;
                            handler.sendMessage(message);
                        } catch (InterruptedException e) {
                            continue;
                        }
                    }
                    // Reached only after a successful response and after the stream has been read
                    // to its end; an IOException skips installation.
                    installApk(apkFile);
                }
            } catch (IOException e) {
                // 下载失败，关闭流后结束
            } finally {
                // The streams are held in fields, so they are closed and cleared here on every
                // path, success or failure.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    is = null;
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fos = null;
                }
            }
        }
    }

    /**
     * 安装APK
     *
     * @param file
     */
    private void installApk(File file) {
        // setData clears the type and setType clears the data, so the later setDataAndType call is
        // what leaves both the file URI and the package-archive MIME type in place.
        Intent intents = new Intent();
        intents.setAction("android.intent.action.VIEW");
        intents.addCategory("android.intent.category.DEFAULT");
        intents.setType("application/vnd.android.package-archive");
        intents.setData(Uri.fromFile(file));
        intents.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intents);
    }
}
