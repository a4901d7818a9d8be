/*
 * Serializable value object for one comment: the text, its creation time and the sender's id, name
 * and picture, all held as strings and all set together by the single constructor.
 */
package com.velbetix.ui.model;

import java.io.Serializable;

public class ActivityComment  implements Serializable{
    public String content;
    public String createdAt;
    public String fromUserId;
    public String fromUserName;
    public String fromUserProfilePicture;


    public ActivityComment(String content, String createdAt, String fromUserId, String fromUserName, String fromUserProfilePicture) {
        this.content = content;
        this.createdAt = createdAt;
        this.fromUserId=fromUserId;
        this.fromUserName=fromUserName;
        this.fromUserProfilePicture=fromUserProfilePicture;
    }

}
