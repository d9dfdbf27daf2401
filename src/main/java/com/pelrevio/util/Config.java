package com.pelrevio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server's address and the paths under it. The address comes from the network setting
 * (NetWorkActivity), read at start and after each save.
 */
public class Config {

	public static String IP = "127.0.0.1";
	public static int PORT = 8080;

	public static String API_URL;
	public static String newUrl;
	public static String API_UPLOAD_URL;
	public static String ggmail;
	public static String OTHER_INFO_URL;

	public static final String REGISTER_URL = "register.html";
	public static final String FORGET_URL = "forget.html";
	public static final String MODIFYPSW_URL = "modifypsw.html";
	public static final String CREATE_GROUP_URL = "creategroup.html";

	/** Appended to the login id. */
	public static String defaultSite = "";
	/** 0: MD5 of the password, 1: as typed, 2: CimUtils.encryptionPassword. */
	public static int encryptType = 1;
	public static boolean bigGroup = false;
	public static boolean ShOW_GEST = true;

	static {
		setAddress(IP, PORT);
	}

	public static void setAddress(String ip, int port) {
		IP = ip;
		PORT = port;
		API_URL = "http://" + ip + ":" + port + "/cimls/";
		newUrl = API_URL + "service/PoService";
		API_UPLOAD_URL = API_URL + "service/HeadUpload";
		ggmail = API_URL;
		OTHER_INFO_URL = API_URL + "otherinfo.html";
	}

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences("network", Context.MODE_PRIVATE);
		setAddress(sp.getString("ip", IP), sp.getInt("port", PORT));
	}

	public static void save(Context context, String ip, int port) {
		context.getSharedPreferences("network", Context.MODE_PRIVATE).edit()
				.putString("ip", ip).putInt("port", port).commit();
		setAddress(ip, port);
	}
}
