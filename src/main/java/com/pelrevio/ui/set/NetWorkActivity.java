/*
 * Screen for editing the server address: it fills two text fields from Config.IP and Config.PORT,
 * and pressing the done button hands the edited values to Config.save and closes the screen. The
 * back button closes it without saving.
 */
package com.pelrevio.ui.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.util.Config;

/**
 * 网络设置
 * 
 */
public class NetWorkActivity extends BaseActivity implements View.OnClickListener {

	private EditText ip_edit;// 服务器IP
	public EditText port_edit;// 服务器端口

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network);
		initView();
	}

	public void initView() {
		((TextView) findViewById(R.id.topTile)).setText(R.string.network);
		Button backButton = (Button) this.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// back_button closes the screen; menu_butt (完成) saves the address first.
		Button menu_butt = (Button) this.findViewById(R.id.menu_butt);
		menu_butt.setText("完成");
		menu_butt.setVisibility(View.VISIBLE);
		menu_butt.setOnClickListener(this);

		ip_edit = (EditText) findViewById(R.id.ip_edit);
		port_edit = (EditText) findViewById(R.id.port_edit);
		ip_edit.setText(Config.IP);
		// PORT is turned into a String first, because setText with an int would be read as a
		// string resource id.
		port_edit.setText(String.valueOf(Config.PORT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.menu_butt:
			setNetWorkAdd();
			finish();
			break;
		}
	}

	public void setNetWorkAdd() {
		// An empty or non-numeric port makes parseInt throw NumberFormatException before
		// Config.save is called.
		Config.save(this, ip_edit.getText().toString(), Integer.parseInt(port_edit.getText().toString()));
	}
}
