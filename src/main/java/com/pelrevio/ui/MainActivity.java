/*
 * Sets up the home screen after a log-in. It marks the session as reached through the log-in, adds
 * one table row per title, and opens the matching screen when a row is tapped. It then starts the
 * socket service.
 */
package com.pelrevio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.GIMSocketServer;
import com.pelrevio.ui.common.table.widget.UITableView;
import com.pelrevio.ui.set.NetWorkActivity;
import com.pelrevio.util.CimConsts;

/**
 * The main screen after a log-in: starts the socket service, and its rows open the conversation,
 * contact and app screens and the settings screens.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Matched by index with TITLES: the row at position i opens SCREENS[i], so both arrays must
	 * keep the same length and order.
	 */
	private static final Class<?>[] SCREENS = { ConversationActivity.class, ContactPagerActivity.class,
			AppListActivity.class, BaseInfoActivity.class, FriendCheckActivity.class, NetWorkActivity.class };
	private static final int[] TITLES = { R.string.conversation, R.string.contact, R.string.app,
			R.string.base_info, R.string.friend_check_set, R.string.network };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		CimConsts.isByLogin = true;
		RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		((TextView) findViewById(R.id.topTile)).setText(R.string.app_name);
		UITableView tableView = (UITableView) findViewById(R.id.tableView);
		for (int title : TITLES) {
			tableView.addBasicItem(getString(title));
		}
		tableView.setClickListener(new UITableView.ClickUITableListener() {
			public void onClick(int index) {
				// The tapped index picks the screen; for example, the third row (app) starts
				// AppListActivity.
				startActivity(new Intent(MainActivity.this, SCREENS[index]));
			}
		});
		tableView.commit();
		// Runs on every creation of this screen, so each one calls startService again.
		startService(new Intent(this, GIMSocketServer.class));
	}
}
