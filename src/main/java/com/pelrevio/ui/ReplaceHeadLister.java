package com.pelrevio.ui;

import android.graphics.Bitmap;

/**
 * Tells the screen that shows the own head (ConversationActivity) that a new head was uploaded.
 */
public class ReplaceHeadLister {

	public interface ReplaceHeadPhotoLister {
		void replace(Bitmap bmp);
	}

	public static ReplaceHeadPhotoLister headPhotoLister;
}
