/*
 * Shows a cancelable dialog filled with the custom_photo layout as soon as it is built; callers
 * then wire a button by id and close it with dismiss().
 */
package com.pelrevio.ui.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenvatia.R;

@SuppressLint("ResourceAsColor")
public class CustomPhotoDialog {
	AlertDialog ad ;
	Window window;
	Context context;
	public CustomPhotoDialog(Context context){
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		
		ad.setCancelable(true);
		ad.show();
		window = ad.getWindow();
		
		// Set after show(), because the dialog builds its own content during show and would
		// replace a layout set earlier.
		window.setContentView(R.layout.custom_photo);
		
	}
	
	//快速构造：取消键
	public void setNegativeButton(int id,View.OnClickListener l){
		// The id must name a Button in custom_photo; otherwise the cast or the listener call
		// throws.
		Button d = (Button)window.findViewById(id);
		d.setOnClickListener(l);
	}
	
	//快速构造：消除
	public void dismiss(){
		ad.dismiss();
	}

}
