// Plain stand-in for Youzan's share data of a shop page (a test fills the fields when it fires the share event).
package com.youzan.sdk.model.goods;

public class GoodsShareModel {
    public String title, desc, link, imgUrl;

    public String getTitle() { return title; }

    public String getDesc() { return desc; }

    public String getLink() { return link; }

    public String getImgUrl() { return imgUrl; }
}
