/*
 * Shows a help screen with a list of seven question rows, six topic rows and a call row.
 * ViewUtils.inject in initView binds the annotated fields, initData fills the list through
 * MyListAdapter, and initListener routes taps to onClick. A question row opens
 * Set_Help_Answer_Activity with its list position, and a topic row opens Set_Help_Process_Activity
 * with an index from IdList. The call row asks for confirmation and then dials, first requesting
 * CALL_PHONE if it is missing and dialing from onRequestPermissionsResult once it is granted.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.MyListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set__help)
public class Set_Help_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.lv_question)
    MyListView lv_question;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.ll_process)
    RelativeLayout ll_process;
    @ViewInject(R.id.ll_licai)
    RelativeLayout ll_licai;
    @ViewInject(R.id.ll_qiye)
    RelativeLayout ll_qiye;
    @ViewInject(R.id.ll_tuikuan)
    RelativeLayout ll_tuikuan;
    @ViewInject(R.id.ll_qita)
    RelativeLayout ll_qita;
    @ViewInject(R.id.ll_baozhang)
    RelativeLayout ll_baozhang;
    @ViewInject(R.id.ll_call)
    LinearLayout ll_call;

    @ViewInject(R.id.sc_scrollview)
    ScrollView sc_scrollview;
    /**
     * Question texts shown by the adapter, one row per entry; its length sets the row count, so
     * there are seven rows with positions 0 to 6.
     */
    private String[] questionList;
    /**
     * Index sent as the "position" extra by the six topic rows, in the order process, baozhang,
     * qiye, licai, tuikuan, qita; each value equals its own slot, so IdList[3] sends 3.
     */
    private int[] IdList;

    @Override
    protected void initView() {
        super.initView();
        // Fills the @ViewInject fields, which stay null until this runs, so it must come before
        // the scroll below and before the setup in initData and initListener.
        ViewUtils.inject(this);
        questionList = new String[]{"如何使用YAOPAI 预约拍摄?", "如何知道我预约的时间能不能拍摄？", "我是否需要自备服装和化妆？", "如何付款？", "付款后摄影师不给我拍摄怎么办？", "因为个人原因需要取消订单怎么办？", "我多长时间可以收到精修的照片？"};
        IdList = new int[]{0, 1, 2, 3, 4, 5};

        // Smoothly scrolls the page to a vertical offset of 20 pixels.
        sc_scrollview.smoothScrollTo(0, 20);
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter reads questionList, so the list can be filled only after initView has set
        // that array.
        lv_question.setAdapter(new MyListAdapter());
        lv_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), Set_Help_Answer_Activity.class);
                // Sends the tapped row's index, 0 to 6 here, which Set_Help_Answer_Activity
                // receives under the key "position".
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        ll_process.setOnClickListener(this);
        ll_baozhang.setOnClickListener(this);
        ll_qiye.setOnClickListener(this);
        ll_licai.setOnClickListener(this);
        ll_tuikuan.setOnClickListener(this);
        ll_qita.setOnClickListener(this);
        ll_call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view's id against the rows registered in initListener; any other id
        // falls to the default branch and does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_process:
                Intent intent = new Intent(this, Set_Help_Process_Activity.class);
                // All six topic rows use the same key, so Set_Help_Process_Activity tells the
                // topics apart only by this index.
                intent.putExtra("position", IdList[0]);
                startActivity(intent);
                break;
            case R.id.ll_baozhang:
                Intent intent_baozhang = new Intent(this, Set_Help_Process_Activity.class);
                intent_baozhang.putExtra("position", IdList[1]);
                startActivity(intent_baozhang);
                break;
            case R.id.ll_qiye:
                Intent intent_qiye = new Intent(this, Set_Help_Process_Activity.class);
                intent_qiye.putExtra("position", IdList[2]);
                startActivity(intent_qiye);
                break;
            case R.id.ll_licai:
                Intent intent_licai = new Intent(this, Set_Help_Process_Activity.class);
                intent_licai.putExtra("position", IdList[3]);
                startActivity(intent_licai);
                break;
            case R.id.ll_tuikuan:
                Intent intent_tuikuan = new Intent(this, Set_Help_Process_Activity.class);
                intent_tuikuan.putExtra("position", IdList[4]);
                startActivity(intent_tuikuan);
                break;
            case R.id.ll_qita:
                Intent intent_qita = new Intent(this, Set_Help_Process_Activity.class);
                intent_qita.putExtra("position", IdList[5]);
                startActivity(intent_qita);
                break;
            case R.id.ll_call:
                // Tapping the call row only opens a confirmation dialog; the dialing happens in
                // the positive button's listener.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("客官确定要呼叫？？");
                alertDialog.setMessage("400-000-0000");
                alertDialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         Uri uri = Uri.parse("tel:400-000-0000");
                         Intent intent_call = new Intent(Intent.ACTION_CALL, uri);
                         // 已获得拨号权限时发起呼叫，否则先申请权限
                         if (Set_Help_Activity.this.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                             startActivity(intent_call);
                         } else {
                             // Request code 1 links this request to onRequestPermissionsResult,
                             // which places the call if the user grants it, so the row does not
                             // have to be tapped again.
                             Set_Help_Activity.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                         }
                     }
                 });
                 // An empty listener still closes the dialog, because AlertDialog dismisses itself
                 // after a button's listener runs.
                 alertDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                     }
                 });
                 AlertDialog dialog = alertDialog.create();
                 dialog.show();
                 break;
             default:break;
             }
         }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 获得拨号权限后发起呼叫
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked because the request asked for CALL_PHONE alone; an
            // empty result array, as when the request is interrupted, skips the call.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000")));
        }
    }



    /**
     * Keeps the row's TextView in the row view's tag so that recycled rows can skip findViewById.
     */
    class ViewHolder {
        TextView question;
    }

    /**
     * Supplies one row per questionList entry, inflating lv_item_help_question and setting the
     * question text.
     */
    public class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questionList.length;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its holder in its tag, set when the row was first
            // inflated below.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();

            } else {
                holder = new ViewHolder();
                // The view is inflated with a null parent, so it is not attached here; the list
                // adds the returned view itself.
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_help_question, null);
                holder.question = (TextView) convertView.findViewById(R.id.tv_question);
                convertView.setTag(holder);
            }

            // Runs for new and recycled rows alike, so a reused row always shows the text for its
            // current position.
            holder.question.setText(questionList[position]);
            return convertView;
        }
    }
}
