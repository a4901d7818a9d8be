/*
 * Serializable record of one activity post: content, links, match and team ids, sender and
 * receiver, like and comment counts with the users who liked, and flags for liked state and an
 * attached photo.
 */
package com.velbetix.ui.model;

import java.io.Serializable;

public class UserActivity implements Serializable {

    public String id;
    public int type;
    public String photo_url;
    public String link_url;
    public String activity_content;
    public String activity_matchid;
    public String activity_teamid;
    public String activityMatchDes;
    public String activityComment;
    public String from_userid;
    public String to_user_id;
    public String to_user_name;
    public String from_username;
    public String profile_picture;
    public int comment_amount;
    public int like_amount;
    public String[] like_users;
    public String create_at;
    public String update_at;
    public String news_channel;
    public boolean liked;
    public boolean withPhoto;
    public String loacalPhoto;
}
