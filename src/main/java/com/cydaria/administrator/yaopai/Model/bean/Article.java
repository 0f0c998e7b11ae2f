/*
 * Serializable article response with a Success flag, a token, title, summary and cover fields, and
 * a Result list of entries; each entry carries its own special reference and tag list.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Article implements Serializable {
    public boolean Success;
    public String Token;
    public String Title;
    public String Summary;
    public String Cover;
    public ArrayList<resultBean> Result;

    public static class resultBean implements Serializable {
        public String Id;
        public String Name;
        public String Title;
        public String Summary;
        public String Cover;
        public String CityName;
        public String CreationTime;
        public String Price;
        public String Thumbs;
        public boolean ThumbExist;
        public specialBean Special;
        public ArrayList<TagsBean> Tags;

        public static class specialBean implements Serializable {
            public String Id;
            public String Title;
        }

        /**
         * This TagsBean has a Display flag that AdBean's tagsBean lacks, so the two tag types are
         * not interchangeable.
         */
        public static class TagsBean implements Serializable {
            public String Id;
            public String Name;
            public String Pinyin;
            public String Cover;
            public boolean Display;
        }
    }
}
