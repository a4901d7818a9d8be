/*
 * Serializable account record with profile fields, linked social ids and tokens, and three boolean
 * flags for selection and follow state.
 */
package com.velbetix.ui.model;

import java.io.Serializable;

public class User implements Serializable {

    public int id;

    /**
     * The three numeric ids start at -1 instead of Java's default 0.
     */
    public long twitterId = -1;
    public long facebookId = -1;
    public long weiboId = -1;

    public String facebook;
    public String facebookToken;
    public String weiboToken;
    public String weiboExpireIn;
    public String weiboTokenCreateTime;

    public String username;
    public String objectId;
    public String email;
    public String password;
    public String gender;
    public String phone;
    public String token;
    public String createdAt;
    public String displayName;
    public String profilePicture;
    public String channel;
    public String CreditsId;
    public String authData;

    public String PowerLevel;

    public String qqId;
    public String updatedAt;

    /**
     * isSelected, isFollowing and isFollowBy start false; they are plain fields, not derived from
     * other data here.
     */
    public boolean isSelected = false;
    public String loacalProfilePicPath;
    public boolean emailVerified;

    public boolean isFollowing = false;
    public boolean isFollowBy = false;

    public String newsChannel;
}
