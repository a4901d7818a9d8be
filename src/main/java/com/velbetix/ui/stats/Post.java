/*
 * Plain holder for an activity's content text and the sending user's id.
 */
package com.velbetix.ui.stats;

public class Post {
	public String activityContent;
	public String fromUserId;
}
