// Working replacement of bigkoo pickerview 3.x's OptionsPickerView (own code, written from the app's callers):
// a dialog with one list per level; "确定" reports the chosen positions.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Builder mBuilder;
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;
    private final int[] mSelected = new int[3];

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    OptionsPickerView(Builder builder) {
        mBuilder = builder;
        mSelected[0] = builder.option1;
        mSelected[1] = builder.option2;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1 = options1Items;
        mOptions2 = options2Items;
        mOptions3 = options3Items;
    }

    public void show() {
        Context context = mBuilder.context;
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(mBuilder.outSideCancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mBuilder.bgColor);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(mBuilder.titleBgColor);
        TextView cancel = barText("取消", mBuilder.cancelColor);
        TextView title = barText(mBuilder.title, mBuilder.titleColor);
        TextView submit = barText("确定", mBuilder.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        final LinearLayout lists = new LinearLayout(context);
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));
        fillLists(lists);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mBuilder.listener.onOptionsSelect(mSelected[0], mSelected[1], mSelected[2], null);
            }
        });
        dialog.setContentView(root);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /** One list per level: level 1 always, level 2 and 3 when given; choosing an item resets the levels below it. */
    private void fillLists(final LinearLayout lists) {
        lists.removeAllViews();
        List<?>[] levels = new List<?>[3];
        levels[0] = mOptions1;
        levels[1] = mOptions2 == null || mOptions2.size() <= mSelected[0] ? null : mOptions2.get(mSelected[0]);
        levels[2] = levels[1] == null || mOptions3 == null || mOptions3.size() <= mSelected[0]
                || mOptions3.get(mSelected[0]).size() <= mSelected[1] ? null : mOptions3.get(mSelected[0]).get(mSelected[1]);
        for (int i = 0; i < 3 && levels[i] != null; i++) {
            final int level = i;
            List<String> texts = new ArrayList<>();
            for (Object item : levels[i]) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
            ListView list = new ListView(lists.getContext());
            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<String>(lists.getContext(), android.R.layout.simple_list_item_single_choice, texts) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextSize(mBuilder.contentTextSize);
                    view.setTextColor(position == mSelected[level] ? mBuilder.textColorCenter : Color.GRAY);
                    return view;
                }
            });
            list.setItemChecked(mSelected[level], true);
            list.setSelection(mSelected[level]);
            // Selection changes on a tap, whereas pickerview's wheels select the item that scrolls
            // to the centre.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelected[level] = position;
                    for (int j = level + 1; j < 3; j++) {
                        mSelected[j] = 0;
                    }
                    fillLists(lists);
                }
            });
            lists.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private TextView barText(String text, int color) {
        TextView view = new TextView(mBuilder.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(17);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(15), dp(12), dp(15), dp(12));
        return view;
    }

    private int dp(int dp) {
        return (int) (dp * mBuilder.context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int contentTextSize = 18;
        private int option1, option2;
        private int bgColor = Color.WHITE, titleBgColor = Color.WHITE;
        private int titleColor = Color.BLACK, cancelColor = Color.BLUE, submitColor = Color.BLUE;
        private int textColorCenter = Color.BLACK;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        /**
         * Ignores the color, while pickerview colours the divider lines of its wheels with it.
         */
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        /**
         * Ignored here, while pickerview uses it to show level labels only on the centre item.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * Ignored: these lists never wrap, while pickerview's wheels loop on each level set true.
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
