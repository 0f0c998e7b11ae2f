/*
 * The About screen: it hides the title bar and status bar, then shows the installed app's version
 * name from PackageManager, framed as "— V<version> —".
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_guanyu)
public class Set_GuanYu_Activity extends BaseActivity{
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @Override
    protected void initView() {
// 隐藏标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        String versionName = getVersion();
        // For example, a versionName of "2.3" displays as "— V2.3 —".
        tv_name.setText("— V"+versionName+" —");
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    /**
     * Looks up this package's own PackageInfo. On any exception it logs the stack trace and falls
     * back to "1.0.0", so the label always has text to show.
     */
    public String getVersion(){
        String version;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version =  info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "1.0.0";
        }
        return version;
    }
}
