/*
 * Keeps the raw XML replies from login and group queries in two private preference files,
 * "login_info" and "group_info", each under the key "xmlStr", and later rebuilds objects by
 * parsing that XML into a CimWSReturn. Each save overwrites the previous reply. A login read
 * builds a fresh SystemParams. A group read decodes into the group list held by
 * SystemParams.getInstance(ctx), so it changes state shared with other callers of that instance.
 */
package com.pelrevio.ui.shpre;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.GroupList;
import com.pelrevio.vo.SystemParams;

public class LoginManager {

	// 保存登录的返回xml到配置文件中
	public void saveLoginSharedPrefernces(Context ctx, String xmlStr) {
		SharedPreferences sp = ctx.getSharedPreferences("login_info",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("xmlStr", xmlStr);
		editor.commit();
	}

	// 保存群信息返回的xml到配置文件中
	public void saveGroupListSharedPrefernces(Context ctx, String xmlStr) {
		SharedPreferences sp = ctx.getSharedPreferences("group_info",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("xmlStr", xmlStr);
		editor.commit();
	}

	// 获取配置文件中的登录xml返回信息
	public SystemParams getLoginSystemParams(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("login_info",
				ctx.MODE_PRIVATE);
		// If nothing was saved yet, an empty string is what gets parsed.
		String xmlStr = sp.getString("xmlStr", "");
		SystemParams loginSytemParams = null;
		try {
			CimWSReturn loginReturn = new CimWSReturn(xmlStr);
			loginSytemParams = new SystemParams();
			loginSytemParams.decodeFromLoginReturn(loginReturn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginSytemParams;
	}

	// 获取配置文件中的群信息返回xml信息
	public GroupList getGroupListSystemParams(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("group_info",
				ctx.MODE_PRIVATE);
		String xmlStr = sp.getString("xmlStr", "");
		GroupList groupList = null;
		try {
			CimWSReturn loginReturn = new CimWSReturn(xmlStr);
			SystemParams.getInstance(ctx).getGroupList()
					.decodeFromReturn(loginReturn);
			// The returned list is the singleton's own instance, not a copy.
			groupList = SystemParams.getInstance(ctx).getGroupList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupList;
	}
}
