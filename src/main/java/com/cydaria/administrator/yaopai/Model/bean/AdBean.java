/*
 * Serializable response envelope with a Success flag, an ErrorMsg and a Result list. It also has
 * several groups of top-level fields that different responses fill: user and session data, an item
 * with dates and marks, an order with its album, a balance, and mark counts per kind. Keys absent
 * from the data leave their fields at Java defaults: null, false or 0.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AdBean implements Serializable {
    public boolean Success;
    public String ErrorMsg;
    /**
     * Each ADresultBean likewise groups fields for several record kinds, and only the keys present
     * in the data are filled.
     */
    public ArrayList<ADresultBean> Result;

    public String Id;
    public String UserId;
    public String Name;
    public String Sex;
    public String NickName;
    public String Avatar;
    public String Signature;
    public String CityName;
    public String ProvinceName;
    public String SessionToken;
    public String LoginToken;
    public String State;
    public String Sign;
    public String RealNameState;
    public boolean IsCompleteness;
    public AccountBean Account;

    public String Title;
    public String Description;
    public String Cover;
    public String StartDate;
    public String EndDate;
    public String Deadline;
    public String Marks;
    public String TotalAlbums;
    public boolean MarkExist;
    public PhotographerBean MakeupArtist;
    public PhotographerBean Mote;
    public ArrayList<photosBean> Photos;
    public ArrayList<ADresultBean.tagsBean> Tags;

    public AdAlbumsBean Albums;
    public String BuyerName;
    public String CreationTime;
    public String CompletionTime;
    /**
     * Available is the only floating-point amount here; Receivable stays a string, as does Amount
     * in ADresultBean.
     */
    public double Available;
    public String Receivable;

    /**
     * These mark counts are ints, unlike Marks and TotalAlbums above, which are strings.
     */
    public int AlbumsMarks;
    public int ArticleThumbs;
    public int PhotographerMarks;
    public int MoteMarks;
    public int MakeupArtistMarks;
    public int OwnMarks;

    /**
     * Flexible result entry combining profile, album, banner-style image/text/action, order and
     * funds fields; which of them are set depends on the data parsed into it.
     */
    public static class ADresultBean implements Serializable {
        public String Id;
        public String UserId;
        public String Name;
        public String Pinyin;
        public String NickName;
        public String Avatar;
        public String Sex;
        public String Signature;
        public String CityName;
        public String EntryDate;
        public String TotalAlbums;
        public String CardCover;
        public String Height;
        public String Bust;
        public String Waist;
        public String Hips;
        public ArrayList<tagsBean> Tags;

        public String Title;
        public String Description;
        public String Cover;
        public String Price;
        public String Marks;
        public String State;
        public boolean MarkExist;
        public PhotographerBean Photographer;
        public ArrayList<photosBean> Photos;
        public String EndDate;

        public String Image;
        public String Text;
        public String Action;
        public String ExtraId;

        public AdAlbumsBean Albums;
        public String AppointedTime;
        public String BuyerName;
        public String BuyerTel;
        public String BuyerMemo;
        public String CompleteTime;
        public String RefundState;

        public String FundsType;
        public String Amount;
        public String CreationTime;
        public String AssociatedId;

        /**
         * Tag entry, also the element type of the Tags lists in AdAlbumsBean and PhotographerBean.
         */
        public static class tagsBean implements Serializable {
            public String Id;
            public String Name;
            public String Pinyin;
            public String Cover;
        }
    }

    /**
     * Single photo URL, also the element type of AdAlbumsBean.Photos.
     */
    public static class photosBean implements Serializable {
        public String Url;
    }
}
