/*
 * Tests the background socket service end to end against the stub server. The app user logs in
 * over HTTP, MainActivity starts the service, and a second party joins on its own socket and
 * exchanges line-based XML with it. Each wait goes through StubServer.await, which idles the main
 * looper, so work that other threads post to the main thread lands before the assertions run. The
 * tests cover status exchange in both directions, how incoming chat and system messages fill the
 * conversation list, the message cache and the badge broadcast, and the forced-offline dialog that
 * appears when the same user logs in again elsewhere.
 */
package com.pelrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.StubServer.Peer;
import com.pelrevio.data.CachMsg;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.ui.LoginActivity;
import com.pelrevio.ui.MainActivity;
import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.ui.common.ListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The socket side: alice runs the app, a second party speaks the line protocol on a plain socket. */
@RunWith(RobolectricTestRunner.class)
public class GIMSocketServerTest {

	/**
	 * The rule resets the app's singletons and starts a fresh server before each test, then closes
	 * the app's socket and stops the server after it.
	 */
	@Rule
	public StubServer server = new StubServer();

	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * startApp sets this; it stays null when a test fails before the service is built, which is
	 * why stopService checks it.
	 */
	private ServiceController<GIMSocketServer> service;

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void statusesTravelBothWays() throws Exception {
		// The status is stored before MainActivity starts, so the app's socket log-in carries 30;
		// the last line of the test checks that the server reports 30 to the peer.
		startApp((short) 30); // a status the log-in left, sent with the socket log-in
		Peer bob = new Peer("bob");
		// The peer announces status 20; the app must write it onto the conversation row whose id
		// is the peer's.
		bob.send("<cim client=\"bs\" type=\"setStatus\"><user status=\"20\"/></cim>");
		ListAdapter adapter = new ListAdapter(app);
		// Gives the peer's id 10002 a row in the conversation list, so that a status for that id
		// has somewhere to land.
		final TreeNode row = new TreeNode("鲍勃", false);
		row.setId(10002);
		adapter.getRoot().add(row);
		AllAdapterControl.getInstance().setConversationlistAdapter(adapter);
		// sendConversation is sent again on every poll, so a reply that is missed or comes too
		// early is retried until the row shows 20.
		StubServer.await(() -> {
			SocketBuild.sendConversation(app, Arrays.asList(10002L));
			return row.getStatus() == 20;
		});
		awaitStatus(bob, 10001, 30);
	}

	@Test
	public void chatAndSystemMessagesWaitWithAConversationRow() throws Exception {
		startApp((short) 10);
		ListAdapter adapter = new ListAdapter(app);
		AllAdapterControl.getInstance().setConversationlistAdapter(adapter);
		Peer bob = new Peer("bob");
		// The angle brackets in the greeting arrive escaped in the line the peer reads, which
		// shows the app escapes XML in message text.
		SocketBuild.sendAddFriendAsk(app, "爱丽丝", 10002, "<我是爱丽丝>");
		assertTrue(bob.read("type=\"3\"").contains("爱丽丝请求添加您为好友：&lt;我是爱丽丝&gt;</message>"));
		// Type 3 is an add-friend request and type 0 a plain chat line; both come from the peer,
		// id 10002, to the app user, 10001.
		bob.send("<cim client=\"bs\" type=\"message\"><message to=\"10001\" type=\"3\">鲍勃请求添加您为好友：hi</message></cim>");
		bob.send("<cim client=\"bs\" type=\"message\"><message to=\"10001\" type=\"0\">你好</message></cim>");
		StubServer.await(() -> CachMsg.getInstance().has(10002));
		// what EmailActivity lists
		List<ChatMsgEntity> system = CachMsg.getInstance().getUserChatList(-3L);
		// Id -3 gathers system messages: the request lands there with the sender's name, its type
		// 3 and the sender as friend id.
		assertEquals(1, system.size());
		assertEquals("鲍勃", system.get(0).getName());
		assertEquals("鲍勃请求添加您为好友：hi", system.get(0).getText());
		assertEquals(3, system.get(0).getType());
		assertEquals(10002, system.get(0).getFriendId());
		// The plain chat line goes to the local database under the sender's id, not to the system
		// list.
		assertEquals("你好", DataManager.getInstance(app).queryMessages(10002).get(0).getText());
		// The chat row comes first and the system row second; the stored contacts hold -3 at index
		// 1 in the same way.
		assertEquals(10002, adapter.getRoot().get(0).getId());
		assertEquals("鲍勃", adapter.getRoot().get(0).getTitle());
		assertEquals("系统消息", adapter.getRoot().get(1).getTitle());
		assertEquals(3, adapter.getRoot().get(1).getType());
		assertEquals(-3L, DataManager.getInstance(app).queryContacts().get(1)[0]);
		// The last broadcast is the badge for the chat line: type 0, a count of 1, sender 10002.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(BaseActivity.BADGE_ACTION, last.getAction());
		assertEquals(0, last.getShortExtra("type", (short) -1));
		assertEquals(1, last.getIntExtra("BADGE", 0));
		assertEquals(10002, last.getLongExtra("id", 0));
	}

	@Test
	public void aPushedOutClientShowsTheDialog() throws Exception {
		ActivityController<MainActivity> main = startApp((short) 10);
		awaitStatus(new Peer("bob"), 10001, 10); // the app's socket log-in came first
		// A second socket log-in under the app user's own id; the app's first connection is pushed
		// out and the app answers with the dialog.
		new Peer("alice");
		StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.force_Offline), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Confirming the dialog sends the user back to LoginActivity.
		dialog.findViewById(R.id.submit_butt).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs alice in as LoginActivity does, opens MainActivity and runs the service it starts. */
	private ActivityController<MainActivity> startApp(short status) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginId", "alice");
		params.put("password", "123456");
		params.put("clientType", 1);
		// The callback may run on another thread; the AtomicReference hands the reply to the
		// polling loop.
		final AtomicReference<CimWSReturn> ret = new AtomicReference<CimWSReturn>();
		WSCaller.call("login", params, new IWSCallback() {
			public void callback(CimWSReturn wsReturn) {
				ret.set(wsReturn);
			}
		});
		StubServer.await(() -> ret.get() != null);
		// The reply's session data must be in SystemParams before MainActivity and the service
		// read it.
		SystemParams.getInstance(app).decodeFromLoginReturn(ret.get());
		SystemParams.getInstance(app).setStatus(status);
		// Leaves no cached messages under the system id -3 or the peer's id 10002 before the
		// screens open.
		CachMsg.getInstance().remove(-3L);
		CachMsg.getInstance().remove(10002L);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric only records the service start that MainActivity asks for, so the test
		// builds and creates the service itself from that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GIMSocketServer.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(GIMSocketServer.class, started).create();
		// Returns only once the socket singleton reports a connection, so the peer's traffic then
		// reaches a connected app.
		StubServer.await(() -> CimSocket.getInstance(app).isConnected());
		return main;
	}

	/** Waits until the server tells the peer that user's status. */
	private void awaitStatus(final Peer peer, final long id, final int status) throws Exception {
		// The query is sent again on every poll because the status may change on the server after
		// an earlier answer; peer.read skips to the next queryStatus line.
		StubServer.await(() -> {
			peer.send("<cim client=\"bs\" type=\"queryStatus\"><userList><user id=\"" + id + "\"/></userList></cim>");
			return peer.read("queryStatus").contains("status=\"" + status + "\"");
		});
	}
}
