/*
 * Shows a grid of tags and lets the user pick up to one or up to three of them, then returns the
 * picks to the calling screen. The intent extra "flag" chooses which list the grid shows: system
 * tags, venue names, or another tag list. Every click handler and adapter method branches on the
 * same flag value. Selected names go into stringList, and for the two tag lists their ids go into
 * idList. Both lists are sent back as comma-separated strings when the screen is left with either
 * button.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentView(R.layout.activity_wode_sign_albumstags)
public class WoDe_Sign_AlbumsTags_Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw "tagNum" extra; it is only used to derive tagnum below.
     */
    private boolean tagNum;
    /**
     * Most tags that can be selected at once: 1 when the "tagNum" extra is true, otherwise 3.
     */
    private int tagnum;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.gv_tags)
    GridView gv_tags;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    /**
     * Names of the selected tags, in click order. The adapter also reads this list to decide which
     * cells to highlight.
     */
    private ArrayList<String> stringList=new ArrayList<>();
    /**
     * Ids of the selected tags, kept parallel to stringList only when flag is SYS_TAG or HZS_TAG.
     * For SYS_CHANGDI it stays empty.
     */
    private ArrayList<String> idList=new ArrayList<>();
    private String flag;
    private ArrayList<String> changdiList;
    /**
     * Field written by getCount; it keeps its last value (0 at start) if flag matches none of the
     * known values.
     */
    private int Count;
    private ArrayList<AdBean.ADresultBean.tagsBean> tagsList;
    private ArrayList<Article.resultBean> hzstagList;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent=getIntent();
        // flag must be supplied by the caller, because equals is called on it directly here and in
        // every branch below.
        flag=intent.getStringExtra("flag");
         tagNum = intent.getBooleanExtra("tagNum", false);
        if (tagNum){
            tagnum=1;
        }else {
            tagnum=3;
        }
        // Only the list matching flag is read; the other two stay null and are never touched while
        // flag stays the same.
        if (flag.equals("SYS_TAG")) {
            tagsList = (ArrayList<AdBean.ADresultBean.tagsBean>) intent.getSerializableExtra("list");
        }else if (flag.equals("SYS_CHANGDI")){
            changdiList= (ArrayList<String>) intent.getSerializableExtra("changdiList");
        }else if (flag.equals("HZS_TAG")){
            hzstagList= (ArrayList<Article.resultBean>) intent.getSerializableExtra("hzstagList");
        }
        idList.clear();
        gv_tags.setAdapter(new MyTagsAdapter());
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        gv_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private String tagName;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the views inside the clicked cell, so its colours can change at once
                // without redrawing the grid.
                RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
                TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                if (flag.equals("SYS_TAG")) {
                    tagName = tagsList.get(position).Name;
                }else if (flag.equals("SYS_CHANGDI")){
                    tagName = changdiList.get(position);
                }else if (flag.equals("HZS_TAG")){
                    tagName = hzstagList.get(position).Name;
                }
                //限制标签数量
                if (stringList.size()<tagnum) {
                    // Below the limit a click toggles the tag. For example, with tagnum 3 and two
                    // tags chosen, a click on a third adds it and the size becomes 3.
                    if (!stringList.contains(tagName)) {
                        rl_bg.setBackgroundResource(R.drawable.textview_tag_select);
                        tv_desc.setTextColor(getResources().getColor(R.color.colorWhite));
                        stringList.add(tagName);//添加标签Name
                        // Venue entries have no id, so in SYS_CHANGDI only the name is recorded.
                        if (flag.equals("SYS_TAG")){
                            idList.add(tagsList.get(position).Id);//添加标签Id
                        }else if (flag.equals("HZS_TAG")){
                            idList.add(hzstagList.get(position).Id);//添加标签Id
                        }
                    } else {
                        rl_bg.setBackgroundResource(R.drawable.textview_tag);
                        // Removes by value, so the first equal name or id is dropped, not the
                        // entry at this position.
                        stringList.remove(tagName);
                        if (flag.equals("SYS_TAG")){
                            idList.remove(tagsList.get(position).Id);//移除标签Id
                        }else if (flag.equals("HZS_TAG")){
                            idList.remove(hzstagList.get(position).Id);//移除标签Id
                        }
                        tv_desc.setTextColor(getResources().getColor(R.color.colorlocal));
                    }
                }else {
                    // At the limit a click can only deselect. With three chosen, clicking an
                    // unchosen tag leaves both lists unchanged and only re-applies the unselected
                    // style it already has.
                    if (stringList.size()==3){
                        rl_bg.setBackgroundResource(R.drawable.textview_tag);
                        stringList.remove(tagName);
                        if (flag.equals("SYS_TAG")){
                            idList.remove(tagsList.get(position).Id);//移除标签Id
                        }else if (flag.equals("HZS_TAG")){
                            idList.remove(hzstagList.get(position).Id);//移除标签Id
                        }
                        tv_desc.setTextColor(getResources().getColor(R.color.colorlocal));
                    }else {
                        // Handles the one-tag limit: with tagnum 1 and one tag chosen, clicking it
                        // again clears the choice.
                        if (stringList.size()==1){
                            rl_bg.setBackgroundResource(R.drawable.textview_tag);
                            stringList.remove(tagName);
                            if (flag.equals("SYS_TAG")){
                                idList.remove(tagsList.get(position).Id);//移除标签Id
                            }else if (flag.equals("HZS_TAG")){
                                idList.remove(hzstagList.get(position).Id);//移除标签Id
                            }
                            tv_desc.setTextColor(getResources().getColor(R.color.colorlocal));
                        }
                    }
                }
                Log.d("TagSelect", "tag:" + idList.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons send back the same result, so leaving through the back icon keeps the
        // selection.
        switch (v.getId()){
            case R.id.iv_back:

                Intent intent_back=new Intent();
                // Strips the brackets from ArrayList.toString: ["a", "b"] gives "a, b", and an
                // empty list gives "".
                intent_back.putExtra("tags",stringList.toString().substring(1,stringList.toString().length()-1));
                intent_back.putExtra("tagsId",idList.toString().substring(1,idList.toString().length()-1));
                // Result code 100 is what the caller receives in onActivityResult together with
                // the "tags" and "tagsId" extras.
                setResult(100,intent_back);
                finish();
                break;
            case R.id.tv_next:
                Intent intent=new Intent();
                intent.putExtra("tags",stringList.toString().substring(1,stringList.toString().length()-1));
                intent.putExtra("tagsId",idList.toString().substring(1,idList.toString().length()-1));
                setResult(100,intent);
                finish();
                break;
        }
    }

     /**
      * Builds one cell per entry of whichever list flag selected, reading the activity's fields
      * directly.
      */
     private class MyTagsAdapter extends BaseAdapter {
         private final LayoutInflater inflater;
         public MyTagsAdapter() {
             // Inflates through the context that UiUtils returns, not through this activity.
             inflater = (LayoutInflater) UiUtils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         }
         @Override
         public int getCount() {
             // Picks the size of the list that matches flag and caches it in the activity's Count
             // field.
             if (flag.equals("SYS_TAG")) {
                 Count = tagsList.size();
             }else if (flag.equals("SYS_CHANGDI")){
                 Count=changdiList.size();
             }else if (flag.equals("HZS_TAG")){
                 Count=hzstagList.size();
             }
             return Count;
         }
         @Override
         public Object getItem(int position) {
             // Returns the position itself; the cell content is looked up from the lists in
             // getView instead.
             return position;
         }
         @Override
         public long getItemId(int position) {
             return position;
         }
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
             // Reuses recycled cells through a ViewHolder stored in the cell's tag, so
             // findViewById runs only when a new cell is inflated.
             ViewHolder holder = null;
             if (convertView==null){
                 holder = new ViewHolder();
                 convertView=inflater.inflate(R.layout.lv_item_gridview_tags,null);
                 holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                 holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
                 convertView.setTag(holder);
             }else {
                 holder = (ViewHolder) convertView.getTag();
             }
             if (flag.equals("SYS_TAG")) {
                 holder.tv_desc.setText(tagsList.get(position).Name);
             }else if (flag.equals("SYS_CHANGDI")) {
                 holder.tv_desc.setText(changdiList.get(position));
             }else if (flag.equals("HZS_TAG")) {
                 holder.tv_desc.setText(hzstagList.get(position).Name);
             }
             //复用的格子按这个标签是否选中来显示
             boolean selected = stringList.contains(holder.tv_desc.getText().toString());
             // Because the match is by text, two entries with the same name are highlighted
             // together when either one is selected.
             holder.rl_bg.setBackgroundResource(selected ? R.drawable.textview_tag_select : R.drawable.textview_tag);
             holder.tv_desc.setTextColor(getResources().getColor(selected ? R.color.colorWhite : R.color.colorlocal));
             return convertView;
         }
     }
    /**
     * Caches a cell's text and background views so that a recycled cell can be refilled without
     * looking them up again.
     */
    class ViewHolder {
        TextView tv_desc;
        RelativeLayout rl_bg;
    }
}
