/*
 * Loads a server page into the webview layout under a semi-transparent top bar with a back button.
 * onCreate reads its two extras and hands them to the static showPage. ComprehensiveActivity also
 * calls showPage after setting the same layout, so the views it looks up must exist before it
 * runs.
 */
package com.pelrevio.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.util.CimConsts;

/**
 * A web page of the server's (register, forgotten password, a member's info, ...): the extra
 * "userName" is its title, "url" its address.
 */
public class FriendInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		showPage(this, getIntent().getStringExtra("userName"), getIntent().getStringExtra("url"));
	}

	/**
	 * Needs the webview layout already set on the given activity, and the back button finishes
	 * that activity.
	 */
	static void showPage(final BaseActivity activity, String title, String url) {
		RelativeLayout top = (RelativeLayout) activity.findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		((TextView) activity.findViewById(R.id.topTile)).setText(title);
		ImageButton backButton = (ImageButton) activity.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, links the page follows open inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
