/*
 * Robolectric tests of the home grid and its automatic log-in. With CimConsts.isByLogin cleared,
 * item 0 opens LoginActivity when no account is saved, and with an account saved through
 * UserManager it logs in and opens MainActivity. Other tests cut the server after the log-in
 * reply, expecting the log-in screen, and run the socket service that MainActivity asks for,
 * checking that the exit menu stops it and that bob then reads alice as 50. statusSeenByBob is
 * also used by other test classes.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.fenvatia.R;
import com.pelrevio.GIMSocketServer;
import com.pelrevio.StubServer;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.Config;
import com.pelrevio.util.UserManager;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.SystemParams;

import net.n3.nanoxml.IXMLElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void gridOpensPagesAndItemZeroLogsInWithTheSavedAccount() throws Exception {
		// A static flag, so each test sets it again before the activity is built.
		CimConsts.isByLogin = false;
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_gv);
		// Six grid items; item 1 starts a page with a title and a loadUrl under Config.API_URL.
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals("有机标志查询", page.getStringExtra("title"));
		assertEquals(Config.API_URL + "mail/login_jump.html", page.getStringExtra("loadUrl"));
		grid.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// With an account saved, the next click on item 0 logs in over the network, so the started
		// activity has to be polled.
		new UserManager().saveUserSharedPreferences(home, "alice", "123456");
		grid.performItemClick(null, 0, 0);
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it took, because
		// getNextStartedActivity removes it from the queue and a second call would not return it.
		StubServer.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("爱丽丝", SystemParams.getInstance(home).getUserName());
	}

	@Test
	public void autoLogInLosingTheServerAfterItsReplyOpensTheLogInScreen() throws Exception {
		CimConsts.isByLogin = false;
		new UserManager().saveUserSharedPreferences(RuntimeEnvironment.getApplication(), "alice", "123456");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((GridView) home.findViewById(R.id.home_gv)).performItemClick(null, 0, 0);
		// Called after the click; the test expects LoginActivity, not MainActivity, once the
		// server is lost after its log-in reply.
		StubServer.unreachableAfterLogin();
		final Intent[] next = new Intent[1];
		StubServer.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
	}

	/** Through the socket (CimSocket, GIMSocketServer): MainActivity's service connects, 退出程序 sends status 50. */
	@Test
	public void exitMenuSendsOfflineOverTheSocketAndClosesAll() throws Exception {
		CimConsts.isByLogin = false;
		new UserManager().saveUserSharedPreferences(RuntimeEnvironment.getApplication(), "alice", "123456");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((GridView) home.findViewById(R.id.home_gv)).performItemClick(null, 0, 0);
		final Intent[] next = new Intent[1];
		StubServer.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		// MainActivity is built from the intent the automatic log-in started, and the service it
		// asked for is then created and started by hand, since Robolectric does not run started
		// services itself.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		Robolectric.buildService(GIMSocketServer.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		final CimSocket socket = CimSocket.getInstance(home);
		StubServer.await(() -> socket.isConnected());
		// Menu item 0 finishes MainActivity and stops the socket service.
		shadowOf(home).clickMenuItem(0);
		assertTrue(main.isFinishing());
		assertEquals(GIMSocketServer.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
		// Still connected, so only the status message can make alice read 50 (offline) to bob.
		StubServer.await(() -> "50".equals(statusSeenByBob("10001")));
		assertTrue(socket.isConnected());
	}

	static String statusSeenByBob(String id) throws Exception {
		// Logs bob in afresh on each call and scans userList for the child whose id matches; it
		// returns null when none matches, and an empty string when a match has no status
		// attribute.
		IXMLElement list = XMLUtil.getChildByName(StubServer.login("bob", "123456").getRoot(), "userList");
		for (int i = 0; i < list.getChildrenCount(); i++) {
			if (id.equals(list.getChildAtIndex(i).getAttribute("id", ""))) {
				return list.getChildAtIndex(i).getAttribute("status", "");
			}
		}
		return null;
	}
}
