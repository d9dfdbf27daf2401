package com.pelrevio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last account that logged in, as "loginId,password", for HomeActivity's automatic log-in.
 */
public class UserManager {

	public void saveUserSharedPreferences(Context ctx, String loginId, String password) {
		SharedPreferences sp = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		sp.edit().putString("user", loginId + "," + password).commit();
	}

	public String getUserSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user", "");
	}
}
