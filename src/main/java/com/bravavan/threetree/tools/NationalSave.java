/*
 * Keeps the login token, user id, channel id and a first-launch flag in the private
 * SharedPreferences file national_save. Each setter writes one key and commits at once, and each
 * getter reads that key back with a default.
 */
package com.bravavan.threetree.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地文件保存工具类
 * 
 */
public class NationalSave {
	private SharedPreferences preference;
	private SharedPreferences.Editor editor;

	private NationalSave(Context context) {
		preference = context.getSharedPreferences("national_save", Context.MODE_PRIVATE);
		editor = preference.edit();
	}

	/**
	 * Returns a new wrapper on every call; every instance reads and writes the same preferences
	 * file.
	 */
	public static NationalSave getInstance(Context context) {
		return new NationalSave(context);
	}

	public void clear() {
		editor.clear().commit();
	}

	public void setToken(String token) {
		editor.putString("token", token);
		editor.commit();
	}

	public String getToken() {
		// Returns an empty string when no token has been saved or after clear.
		return preference.getString("token", "");
	}

	public void setUserId(String userId) {
		editor.putString("user_id", userId);
		editor.commit();
	}

	public String getUserId() {
		return preference.getString("user_id", "");
	}

	public void setFirst(boolean first) {
		editor.putBoolean("first", first);
		editor.commit();
	}

	public boolean getFirst() {
		// Defaults to true until setFirst stores a value.
		return preference.getBoolean("first", true);
	}

	public void setChannelId(String channelId) {
		editor.putString("channel_id", channelId);
		editor.commit();
	}

	public String getChannelId() {
		return preference.getString("channel_id", "");
	}
}
