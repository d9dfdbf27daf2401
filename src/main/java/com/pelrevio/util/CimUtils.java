package com.pelrevio.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.widget.Toast;

import com.fenvatia.R;
import com.pelrevio.GIMSocketServer;

import java.io.File;
import java.io.FileOutputStream;

public class CimUtils {

	/** The app's folder; each account has its own below it. */
	public static final String ROOT = "/sdcard/gim/";

	/** The picture last chosen for the head. */
	public static String headFilePath;

	public static void showToastView(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** Ends the log-in: the socket service stops and the next start logs in again. */
	public static void clear(Context context) {
		context.stopService(new Intent(context, GIMSocketServer.class));
		CimConsts.isByLogin = false;
	}

	public static void createExists() {
		new File(ROOT + "head/").mkdirs();
	}

	public static void createUserExists(String loginId) {
		new File(ROOT + loginId + "/images/").mkdirs();
	}

	public static String encryptionPassword(String password) {
		return Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getUserHeadPath(Context context, String faceIndex) {
		return ROOT + "head/" + faceIndex + ".jpg";
	}

	/** The head as it shows a status: grey while offline or invisible. */
	public static Bitmap getUserHead(Context context, Bitmap bitmap, short status) {
		if (bitmap == null || (status != 50 && status != 40 && status != 400)) {
			return bitmap;
		}
		Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
		return grey;
	}

	/** The small icon of a status (100 online, 20 busy, 30 leave, 400 invisible); none for offline. */
	public static Bitmap getUserHeadStatus(Context context, Bitmap bitmap, short status) {
		int id;
		switch (status) {
		case 100:
			id = R.drawable.status_online;
			break;
		case 20:
			id = R.drawable.status_busy;
			break;
		case 30:
			id = R.drawable.status_leave;
			break;
		case 400:
			id = R.drawable.status_invisible;
			break;
		default:
			return bitmap;
		}
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	/** Shows &lt;img src="name"&gt; as the drawable of that name. */
	public static Html.ImageGetter getImageGetter(final Context context) {
		return new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
				Drawable drawable = context.getResources().getDrawable(id == 0 ? R.drawable.ic_launcher : id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
	}

	/**
	 * Writes a smaller JPEG of the picture at srcPath into dir/fileName and returns its path, or
	 * null when the picture can't be read.
	 */
	public static String compressionImage(String srcPath, String dir, String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int scale = 1;
		while (Math.max(options.outWidth, options.outHeight) / scale > 800) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		new File(dir).mkdirs();
		String path = dir + fileName;
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			return null;
		}
		return path;
	}
}
