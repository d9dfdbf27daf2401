/*
 * Shows a loading dialog with a frame animation as soon as it is built; stopProgressDialog closes
 * it.
 */
package com.pelrevio.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import com.fenvatia.R;

//进度自定义dialog
public class CustomProgressDialog{
	AlertDialog ad ;
	Window window;
	public CustomProgressDialog(Context context){
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		// Passing true here also makes the dialog cancelable again, so outside touches and the
		// back key can close it.
		ad.setCanceledOnTouchOutside(true);//触碰外边关闭dialog
		ad.show();
		window = ad.getWindow();
		
		window.setContentView(R.layout.customprogressdialog);
		ImageView iv = (ImageView) window.findViewById(R.id.loadingImageView);
		animationDrawable= (AnimationDrawable)iv.getBackground();
		iv.getViewTreeObserver().addOnPreDrawListener(opdl);
	}
	
	
	AnimationDrawable  animationDrawable;
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener(){
		@Override
		public boolean onPreDraw() {
			// Starting on pre-draw waits until the image is about to be drawn; returning true lets
			// every frame draw.
			animationDrawable.start();
			return true;
		}
		
	};
	
	
	
	public void stopProgressDialog(){
		ad.dismiss();
	}
}
