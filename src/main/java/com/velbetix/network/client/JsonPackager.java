/*
 * Builds the JSON request bodies that the network client posts, with one static method per request
 * kind, each returning the body as a string. pkgAddCommentData assembles its text by hand, quoting
 * each field with JSONObject.quote. The other builders write through a JSONStringer. The profile
 * and activity builders pass their string fields through a shared helper that leaves out null,
 * blank and literal "null" values. No state is kept between calls.
 */
package com.velbetix.network.client;

import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonPackager {
	
	/**
	 * The comment becomes the only element of an "activityComment" array, next to a top-level
	 * "activityId". For example, content "hi" and activity id "7" give
	 * {"activityComment":[{"content":"hi",...}],"activityId":"7"}.
	 */
	public static String pkgAddCommentData(String content,
			String createdAt,
			String fromUserId,
			String fromUserName,
			String fromUserProfilePicture,
			String activityId){
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		sb.append("\"activityComment\":");
		sb.append("[{");
		sb.append("\"content\":");
		// String.valueOf turns a null argument into the text null, so a null field is sent as the
		// quoted string "null" rather than being left out.
		sb.append(JSONObject.quote(String.valueOf(content)));
		sb.append(",");
		sb.append("\"createdAt\":");
		sb.append(JSONObject.quote(String.valueOf(createdAt)));
		sb.append(",");
		sb.append("\"fromUserId\":");
		sb.append(JSONObject.quote(String.valueOf(fromUserId)));
		sb.append(",");
		sb.append("\"fromUserName\":");
		sb.append(JSONObject.quote(String.valueOf(fromUserName)));
		sb.append(",");
		sb.append("\"fromUserProfilePicture\":");
		sb.append(JSONObject.quote(String.valueOf(fromUserProfilePicture)));
		sb.append("}");
		sb.append("]");
		sb.append(",");
		sb.append("\"activityId\":");
		sb.append(JSONObject.quote(String.valueOf(activityId)));
		sb.append("}");
		return sb.toString();
	}

	
	/**
	 * Writes the lower-case key "socialid", while pkgWeiboLoginData writes "socialId". Returns
	 * null if the JSONStringer throws.
	 */
	public static String pkgSignUpOrLoginPkg(String username, String password, long socialId,int type,String language){
		String result=null;
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("username").value(username);
			js.key("password").value(password);
			// socialId is written as a JSON number, not a quoted string.
			js.key("socialid").value(socialId);
			js.key("type").value(type);
			js.key("language").value(language);
			js.endObject();
			result=js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	public static String pkgWeiboLoginData(String username,long socialId,String password,int type,String language){
		String result=null;
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("username").value(username);
			js.key("socialId").value(socialId);
			js.key("password").value(password);
			js.key("type").value(type);
			js.key("language").value(language);
			js.endObject();
			result=js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Every field is optional, so a user with all fields empty gives "{}". The user must be
	 * non-null, because a NullPointerException is not caught here.
	 */
	public static String pkgSetProfileData(User user){
		String result=null;
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			setNotNullStringParam("user_id", user.objectId, js);
			setNotNullStringParam("profile_picture", user.profilePicture, js);
			setNotNullStringParam("email", user.email, js);
			setNotNullStringParam("phone", user.phone, js);
			setNotNullStringParam("news_channel", user.newsChannel, js);
			setNotNullStringParam("channel", user.channel, js);
			setNotNullStringParam("display_name", user.displayName, js);
			setNotNullStringParam("power_level", user.PowerLevel, js);
			setNotNullStringParam("gender", user.gender, js);
			setNotNullStringParam("token", user.token, js);
			js.endObject();
			result=js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * The trim is used only for the test, and the untrimmed value is written. For example, "  "
	 * and " null " are skipped, while " a " is written as " a ". A JSONException is printed and
	 * swallowed here, so the caller carries on with the next field.
	 */
	private static void setNotNullStringParam(String paramName,String param, JSONStringer js){
		try {
			if (param != null&&!param.trim().equals("")&&!param.trim().equals("null")) {
				js.key(paramName).value(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Counts of zero or less and a false liked flag are left out, while type is always written.
	 * Any exception, including one from a null activity, makes the method return null with nothing
	 * logged.
	 */
	public static String pkgPostActivityData(UserActivity activity){
		String result=null;
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			setNotNullStringParam("activity_content", activity.activity_content, js);
			setNotNullStringParam("activity_matchid", activity.activity_matchid, js);
			setNotNullStringParam("activity_teamid", activity.activity_teamid, js);
			if (activity.comment_amount>0) {
				js.key("comment_amount").value(activity.comment_amount);
			}
			setNotNullStringParam("from_userid", activity.from_userid, js);
			setNotNullStringParam("from_username", activity.from_username, js);
			if (activity.like_amount>0) {
				js.key("like_amount").value(activity.like_amount);
			}
			if (activity.liked) {
				js.key("liked").value(activity.liked);
			}
			setNotNullStringParam("link_url", activity.link_url, js);
			setNotNullStringParam("news_channel", activity.news_channel, js);
			setNotNullStringParam("photo_url", activity.photo_url, js);
			setNotNullStringParam("profile_picture", activity.profile_picture, js);
			setNotNullStringParam("to_user_id", activity.to_user_id, js);
			setNotNullStringParam("to_user_name", activity.to_user_name, js);
			js.key("type").value(activity.type);
			js.endObject();
			result=js.toString();
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * The three values are sent exactly as given, with no blank or null filtering.
	 */
	public static String pkgResetPswData(String username,String oldpassword,String newpassword){
		String result=null;
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("username").value(username);
			js.key("oldpassword").value(oldpassword);
			js.key("newpassword").value(newpassword);
			js.endObject();
			result=js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
