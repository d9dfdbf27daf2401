/*
 * A test content provider that acts as the device gallery. add writes a red 40 by 30 PNG at a file
 * path, registers the provider under the authority pics and returns a content Uri whose path is
 * that file path. query answers a single row with the DATA column set to that path, and openFile
 * opens the same file read-only, so a screen can find the picture either way.
 */
package com.pelrevio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/** The gallery for tests: content://pics/&lt;path&gt; answers the picture at that path. */
public class Pictures extends ContentProvider {

	/** Writes a small PNG at path and returns the gallery's Uri of it. */
	public static Uri add(String path) throws Exception {
		Robolectric.setupContentProvider(Pictures.class, "pics");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.parse("content://pics" + path);
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { uri.getPath() });
		return cursor;
	}

	public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
