/*
 * Stores and reads the login name and key in an app-private shared preferences file, under fixed
 * keys.
 */
package com.selrifen.androidar.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesAndroidAR {
	private static String MY_PREFS = "MY_PREFS_ANDROID";

	public static String getUsername(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFS, context.MODE_PRIVATE);
        // Yields an empty string when no value has been stored, the same value that logOut writes.
        return prefs.getString("userName", "");
	}
	
	public static String getUserKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFS, context.MODE_PRIVATE);
        return prefs.getString("userKey", "");
	}
	
	public static void logOut(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFS, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        // Logging out overwrites both entries with empty strings instead of removing them; commit
        // writes synchronously.
        editor.putString("userName", "");
        editor.putString("userKey", "");
        editor.commit();
	}
	
	public static void logIn(String user, String key, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFS, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userName", user);
        editor.putString("userKey", key);
        editor.commit();
	}
}
