package com.pelrevio.ui;

import android.os.Bundle;

import com.fenvatia.R;

/**
 * HomeActivity's web functions: the extra "title" names the page, "loadUrl" is its address.
 */
public class ComprehensiveActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		FriendInfoActivity.showPage(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("loadUrl"));
	}
}
