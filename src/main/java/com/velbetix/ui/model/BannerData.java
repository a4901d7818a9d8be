/*
 * Public fields for one banner entry, many kept in two spellings (BannerType and banner_type,
 * BannerTitle and banner_title, createdAt and created_at); nothing here links a pair, so each
 * field is filled on its own.
 */
package com.velbetix.ui.model;

/**
 * 广告栏数据
 */

public class BannerData {

    public String imageUrl;

    public int BannerType;

    public String linkUrl;

    public String objectId;

    public String image;

    public int Category;

    public int category;

    public int RelatedScheduleId;

    public String related_match_Id;

    public String BannerTitle;

    public String banner_title;

    public String audit;

    public String updatedAt;

    public String createdAt;

    public String created_at;

    public String updated_at;

    public String banner_type;

}
