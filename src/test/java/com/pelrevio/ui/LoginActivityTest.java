/*
 * Robolectric tests of the log-in screen: a seeded account logs in, fills SystemParams and is
 * remembered; a wrong password shows the server's text; and a server that is unreachable, or lost
 * after its reply, shows the network error. Further tests cover the register and forget links with
 * their URLs, and check that MainActivity starts the socket service and opens six screens from its
 * table. The login helper fills the form, ticks the remember box only for alice and clicks without
 * waiting, so each test polls for its result.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.GIMSocketServer;
import com.pelrevio.StubServer;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public StubServer server = new StubServer();

	/**
	 * Builds a fresh screen for each attempt; the remember box is ticked only for alice, which the
	 * remembered-fields check relies on.
	 */
	private LoginActivity login(String loginId, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.loginId)).setText(loginId);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((android.widget.CheckBox) activity.findViewById(R.id.CheckBox02)).setChecked(loginId.equals("alice"));
		activity.findViewById(R.id.login_but).performClick();
		return activity;
	}

	/**
	 * Uses peek so the intent stays queued while await polls; returns null until an activity has
	 * started.
	 */
	private static String started(LoginActivity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void seededAccountLogsInAndIsRemembered() throws Exception {
		final LoginActivity activity = login("alice", "123456");
		StubServer.await(() -> MainActivity.class.getName().equals(started(activity)));
		// 10001, status 40, two groups and one guest are what the server's seeded alice account
		// gives.
		assertEquals(10001L, SystemParams.getInstance(activity).getUserId());
		assertEquals(40, SystemParams.getInstance(activity).getStatus());
		assertEquals(2, SystemParams.getInstance(activity).getGroupList().size());
		assertEquals(1, SystemParams.getInstance(activity).getGuestList().size());

		// The remembered account fills the field and its password on the next start.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice", ((TextView) next.findViewById(R.id.loginId)).getText().toString());
		assertEquals("123456", ((TextView) next.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		login("alice", "wrong");
		StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerShowsTheNetworkError() throws Exception {
		// Port 1 on loopback is expected to refuse the connection, so the first attempt fails
		// before any reply.
		Config.setAddress("127.0.0.1", 1);
		LoginActivity activity = login("alice", "123456");
		StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.login_error_net), ShadowToast.getTextOfLatestToast());
		// lost after the log-in reply: the group list can't come, and the same error shows
		ShadowToast.reset();
		// The address is static state, so the rule's port is put back before the second attempt.
		Config.setAddress("127.0.0.1", server.port);
		login("bob", "123456");
		StubServer.unreachableAfterLogin();
		StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.login_error_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenTheRegisterAndForgetPages() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.register_text).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("注册", intent.getStringExtra("userName"));
		// Builds FriendInfoActivity from the register intent to check its title and the URL its
		// WebView loads.
		FriendInfoActivity page = Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
		assertEquals("注册", ((TextView) page.findViewById(R.id.topTile)).getText().toString());
		assertEquals(Config.API_URL + Config.REGISTER_URL, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		activity.findViewById(R.id.forget_text).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("忘记密码", intent.getStringExtra("userName"));
		assertEquals(Config.API_URL + Config.FORGET_URL, intent.getStringExtra("url"));
	}

	@Test
	public void mainScreenStartsTheSocketAndOpensEachScreen() {
		// Built with no extras; the first started service must be the socket service.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(GIMSocketServer.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		android.view.ViewGroup table = (android.view.ViewGroup) main.findViewById(R.id.tableView);
		Class<?>[] screens = { ConversationActivity.class, ContactPagerActivity.class, AppListActivity.class,
				BaseInfoActivity.class, FriendCheckActivity.class, com.pelrevio.ui.set.NetWorkActivity.class };
		// Child i of the table must open screens[i], in this order; each click uses up one started
		// activity.
		for (int i = 0; i < screens.length; i++) {
			table.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
