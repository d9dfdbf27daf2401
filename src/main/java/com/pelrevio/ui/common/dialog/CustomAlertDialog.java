package com.pelrevio.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatia.R;

/**
 * An alert on the custom_alert layout: a title, a message and the buttons submit_butt and
 * cancel_butt, each given its text and action through setNegativeButton.
 */
public class CustomAlertDialog {
	AlertDialog ad;
	Window window;

	public CustomAlertDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(true);
		// show() comes first, so the window is set up before its content is replaced.
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.custom_alert);
	}

	public void setTitle(String title) {
		((TextView) window.findViewById(R.id.title)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) window.findViewById(R.id.message)).setText(message);
	}

	public void setNegativeButton(int id, String text, View.OnClickListener listener) {
		Button button = (Button) window.findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
