/*
 * Keeps one image path in the private "img_path" preferences file under "imgPath". Each save
 * replaces the earlier path, and a read before any save returns an empty string.
 */
package com.pelrevio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PhotoManager {
	
	
    // 保存图片路径到配置文件中
    public static void saveImgPathSharedPreferences(Context ctx,String imgPath){
    	SharedPreferences sp = ctx.getSharedPreferences("img_path", ctx.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString("imgPath", imgPath);
        editor.commit();
    }
    
    //获取配置文件中的图片路径
    public static String getImgPathSharedPreferences(Context ctx){
    	SharedPreferences sp = ctx.getSharedPreferences("img_path", ctx.MODE_PRIVATE);
        String imgPath=sp.getString("imgPath", "");
        return imgPath;
    }
	
}
