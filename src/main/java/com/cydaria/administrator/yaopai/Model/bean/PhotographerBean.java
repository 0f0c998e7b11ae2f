/*
 * Serializable profile shared by the Photographer, Mote and MakeupArtist fields. It holds common
 * data such as id, nickname, avatar, city and marks, then card images and body measurements. Every
 * field is a string except MarkExist and the tag list.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotographerBean implements Serializable {
    public String Id;
    public String NickName;
    public String Avatar;
    public String Signature;
    public String CityName;
    public String EntryDate;
    public String TotalAlbums;
    public String Marks;
    public String Views;
    public boolean MarkExist;
    public ArrayList<AdBean.ADresultBean.tagsBean> Tags;

    public String Card;
    public String CardCover;
    public String CardPictures;
    public String Height;
    public String Weight;
    public String Bust;
    public String Waist;
    public String Hips;
    public String Shoes;
    public String Hair;
    public String Eyes;
}
