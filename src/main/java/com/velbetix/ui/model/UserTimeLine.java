/*
 * Holds two activity lists: top news and normal activities.
 */
package com.velbetix.ui.model;

import java.util.List;

public class UserTimeLine{
    public List<UserActivity> listTopNews;
    public List<UserActivity> listNormalActivity;
}
