/*
 * Serializable album record with public fields named after the JSON keys they are read from. It
 * also carries Result, VersionName and IsForce. It nests a DetailBean of shooting details, and
 * holds Photographer, Mote and MakeupArtist profiles that share the PhotographerBean shape. Its
 * photo and tag lists reuse the element types nested in AdBean.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AdAlbumsBean implements Serializable {
    public String Result;
    public String VersionName;
    public boolean IsForce;

    public String UserId;
    public String AlbumsId;
    public String Title;
    public String Description;
    public String Cover;
    public String Price;
    public String Service;
    public DetailBean Detail;
    public PhotographerBean Photographer;
    public PhotographerBean Mote;
    public PhotographerBean MakeupArtist;
    public ArrayList<AdBean.photosBean> Photos;
    public ArrayList<AdBean.ADresultBean.tagsBean> Tags;

    /**
     * Detail values are strings, even the counts; the one exception is MakeUpSupport, a boolean.
     */
    public static class DetailBean implements Serializable {
        public String Duration;
        public String PeopleCount;
        public String PlateCount;
        public String TruingCount;
        public String UnitCount;
        public String CostumeCount;
        public boolean MakeUpSupport;
        public String OriginalSupport;
        public String PhysicalSupport;
        public String PhysicalDetail;
        public String PlaceType;
        /**
         * Gson reads the JSON key SceneCount into SceneCountbean, so the field can be renamed
         * freely as long as this annotation value stays.
         */
        @SerializedName("SceneCount")
        public String SceneCountbean;
        public String SeatCount;
    }
}
