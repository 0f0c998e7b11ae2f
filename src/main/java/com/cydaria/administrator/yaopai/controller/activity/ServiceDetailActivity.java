/*
 * Shows the full service details of one photo package, passed in the launching Intent under "bean"
 * as an AdAlbumsBean, as two label/value lists. initView fixes the label arrays, and initData
 * reads the bean and builds the matching value arrays. initListener attaches two adapters that
 * pair labels and values by the same index. The lists can only draw correctly once initData has
 * filled values and values2, because getView reads them by position.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_servicedetail)
public class ServiceDetailActivity extends BaseActivity{
    @ViewInject(R.id.iv_back)
    ImageButton iv_back;
    @ViewInject(R.id.lv_service)
    ListView lv_service;
    @ViewInject(R.id.lv_yaopai)
    ListView lv_yaopai;
    @ViewInject(R.id.tv_price)
    TextView tv_price;


    /**
     * Labels for the first list; each index lines up with the same index in values, and there are
     * 15 of each.
     */
    private String[] details;
    /**
     * Display strings built from the bean; the order must follow details, since both adapters
     * index the two arrays together.
     */
    private String [] values;
    /**
     * Labels for the second list, paired by index with values2.
     */
    private String[] Datas;
    private String[] values2;
    String otherPay = "拍摄可能产生的交通、场地及酒水等额外费用需有用户承担";
    private AdAlbumsBean bean;
    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        tv_price.setVisibility(View.VISIBLE);
        details = new String[]{"照片类型","被拍摄人数","底片张数","原片全送","精修张数","拍摄时长","服装提供","化妆造型","拍摄场地","交付天数","实体产品","拍摄场景数量","拍摄机位","拍摄几组","套系价格"};
        Datas = new String[]{"实体产品提供详情","补充服务说明","作品描述"};
    }

    @Override
    protected void initData() {
        super.initData();
        tv_price.setText("服务详情");
        // The bean comes from the Intent, and the lines below read its Detail field without a null
        // check.
        bean = (AdAlbumsBean) getIntent().getSerializableExtra("bean");
        Log.d("rain", "" + bean.Detail.SeatCount);
        Log.d("rain", "" + bean.Detail.SceneCountbean);
        String Type = placeType();

        // Flag fields become display words. OriginalSupport and PhysicalSupport are compared as
        // strings, so null or any text other than "true" shows the "not provided" wording.
        // MakeUpSupport is used directly as a boolean. Null scene and seat counts show "0".
        values = new String[]{"数码/胶片",
                bean.Detail.PeopleCount,
                bean.Detail.PlateCount,
                "true".equals(bean.Detail.OriginalSupport) ? "送原片" : "不送原片",
                bean.Detail.TruingCount,
                bean.Detail.Duration,
                bean.Detail.CostumeCount,
                bean.Detail.MakeUpSupport ? "提供" : "不提供",
                Type,
                "与摄影师沟通",
                "true".equals(bean.Detail.PhysicalSupport) ? "提供产品" : "不提供",
                bean.Detail.SceneCountbean == null ? "0":bean.Detail.SceneCountbean+"",
                bean.Detail.SeatCount ==null ? "0":bean.Detail.SeatCount+"",
                bean.Detail.UnitCount,
                bean.Price+""};
        // The three entries follow the Datas labels in order; null physical detail or service text
        // shows "无".
        values2 = new String[]{bean.Detail.PhysicalDetail==null ? "无":bean.Detail.PhysicalDetail,
                bean.Service ==null ? "无":bean.Service,
                bean.Description};

    }

    /**
     * Turns the PlaceType tokens into a display label. Each later check overwrites earlier
     * results, so a combined value wins over single ones. For "Studio,Exterior" the result is
     * first "影棚", then "外景", and finally "影棚,外景". With none of the tokens present the result stays
     * null.
     */
    public String placeType(){
        String placeType = null;
            // PlaceType 可包含 Studio、Exterior、Interior 中的多个，转换为显示文字
            if (bean.Detail.PlaceType.contains("null")) {
                placeType = "暂无";
            }
            if (bean.Detail.PlaceType.contains("Studio")) {
                placeType = "影棚";
            }
            if (bean.Detail.PlaceType.contains("Exterior")) {
                placeType = "外景";
            }
            if (bean.Detail.PlaceType.contains("Interior")) {
                placeType = "室内";
            }
            if (bean.Detail.PlaceType.contains("Studio")  && bean.Detail.PlaceType.contains("Exterior")) {
                placeType = "影棚,外景";
            }
            if (bean.Detail.PlaceType.contains("Studio")  && bean.Detail.PlaceType.contains("Interior")) {
                placeType = "影棚,室内";
            }
            if (bean.Detail.PlaceType.contains("Exterior") && bean.Detail.PlaceType.contains("Interior")) {
                placeType = "外景,室内";
            }
            // Last check, so when all three tokens are present it overrides every pair result.
            if (bean.Detail.PlaceType.contains("Exterior") && bean.Detail.PlaceType.contains("Interior")
                    && bean.Detail.PlaceType.contains("Studio")) {
                placeType = "影棚，外景,室内";
            }
            return placeType;
    }
    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // lv_yaopai shows the detail/value table and lv_service shows the three descriptive rows.
        lv_yaopai.setAdapter(new MyServiceDetail1Adapter());
        lv_service.setAdapter(new MyServiceDetail2Adapter());
    }
    /**
     * Caches a row's two TextViews in the row view's tag, so a recycled row skips findViewById.
     */
    class ViewHolder{
        TextView tv_detail;
        TextView tv_value;
    }

    private class MyServiceDetail1Adapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The row count comes from the label array, so values must be at least this long or
            // getView goes out of bounds.
            return details.length;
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
            ViewHolder holder ;
            // A non-null convertView is a recycled row that already carries its ViewHolder tag
            // from the else branch below.
            if(convertView != null){
                holder = (ViewHolder) convertView.getTag();
            }else {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(),R.layout.lv_item_servicedetail,null);
                holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            }
            holder.tv_detail.setText(details[position]);
            holder.tv_value.setText(values[position]);
            return convertView;
        }
    }
    /**
     * Works like the first adapter but uses the item layout for longer text and the Datas/values2
     * arrays.
     */
    private class MyServiceDetail2Adapter extends BaseAdapter{
        @Override
        public int getCount() {
            return Datas.length;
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
            ViewHolder holder ;
            if(convertView != null){
                holder = (ViewHolder) convertView.getTag();
            }else {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(),R.layout.lv_item_servicedetail2,null);
                holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            }
            holder.tv_detail.setText(Datas[position]);
            holder.tv_value.setText(values2[position]);
            return convertView;
        }
    }
}
