/*
 * Robolectric tests of one-to-one and group chat. openChat logs alice in, starts the socket
 * service and waits for its connection before building ChatActivity. Party logs bob in over HTTP,
 * joins the socket on the port above the HTTP one, and gathers every line received. The tests
 * cover text both ways with XML escaping, the group menu's history and members pages, a picture
 * sent, viewed and fetched again when bob sends it back, and the camera path that writes a small
 * copy.
 */
package com.pelrevio.ui.chat;

import static com.pelrevio.StubServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.GIMSocketServer;
import com.pelrevio.StubServer;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.ui.common.table.widget.UITableView;
import com.pelrevio.util.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Rule
	public StubServer server = new StubServer();

	/**
	 * Alice's picture directory; tests delete or place files here to force a download or to
	 * prepare the camera path.
	 */
	static final String IMAGES = "/sdcard/gim/alice/images/";

	/** The other party: logged in over HTTP, then on the stand-in's socket, one XML message a line. */
	class Party {
		Socket socket;
		/**
		 * Filled by the reader thread and read by the test thread, hence the synchronized list.
		 */
		final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Posts function=login as a form body and takes sessionId from the reply by regex;
		 * group(1) throws if the reply holds no session id.
		 */
		Party(String loginId) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(Config.API_URL + "service/HttpService").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("function=login&clientType=1&password=123456&loginId=" + loginId).getBytes("UTF-8"));
			Matcher m = Pattern.compile("sessionId=\"([^\"]+)\"").matcher(new String(c.getInputStream().readAllBytes(), "UTF-8"));
			m.find();
			// The socket port is one above the HTTP port, and the first line sent is a socket
			// login carrying the session id.
			socket = new Socket("127.0.0.1", server.port + 1);
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			send("<cim client=\"bs\" type=\"login\"><session id=\"" + m.group(1) + "\"/></cim>");
			Thread reader = new Thread() {
				public void run() {
					try {
						// readLine returns null when the server closes the socket, ending the
						// loop; any exception also ends it silently.
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							lines.add(line);
						}
					} catch (Exception e) {
					}
				}
			};
			// A daemon thread, so a reader blocked on the socket does not keep the JVM alive after
			// the tests.
			reader.setDaemon(true);
			reader.start();
			// The constructor returns only once a line with type="login" has arrived, so later
			// sends go out after the server answered the socket login.
			await(() -> lines.toString().contains("type=\"login\""));
		}

		/**
		 * Each message is sent as one line ending in a newline.
		 */
		void send(String line) throws Exception {
			socket.getOutputStream().write((line + "\n").getBytes("UTF-8"));
		}

		/**
		 * Searches every line received so far; lines are never removed, so text once seen stays
		 * found.
		 */
		boolean got(String text) {
			return lines.toString().contains(text);
		}
	}

	/** alice logged in, her socket connected, bob on his, and alice's chat with `id` open. */
	ChatActivity openChat(String userName, long id, int type) throws Exception {
		StubServer.login("alice", "123456");
		// Creates the socket service directly, and the await makes sure the shared socket is
		// connected before the chat opens.
		Robolectric.setupService(GIMSocketServer.class);
		await(() -> CimSocket.getInstance(RuntimeEnvironment.getApplication()).isConnected());
		return Robolectric.buildActivity(ChatActivity.class, chatIntent(userName, id, type)).setup().get();
	}

	/**
	 * isGroup is derived from type, true only for 1; faceIndex is fixed at "2".
	 */
	static Intent chatIntent(String userName, long id, int type) {
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userName", userName)
				.putExtra("id", id).putExtra("type", type).putExtra("faceIndex", "2").putExtra("isGroup", type == 1);
	}

	/**
	 * Builds the row view fresh from the adapter, with the list as parent, and reads its chat
	 * text.
	 */
	static String rowText(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	static int rows(Activity activity) {
		return ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount();
	}

	@Test
	public void textGoesBothWays() throws Exception {
		final ChatActivity chat = openChat("鲍勃", 10002, 0);
		assertEquals("鲍勃", ((TextView) chat.findViewById(R.id.topTile)).getText().toString());
		Party bob = new Party("bob");
		bob.send("<cim client=\"bs\" type=\"message\"><message to=\"10001\" type=\"0\">你好 alice</message></cim>");
		await(() -> rows(chat) == 1);
		assertEquals("你好 alice", rowText(chat, 0));

		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("收到 <3");
		chat.findViewById(R.id.btn_send).performClick();
		// Sent as 收到 <3, the text reaches bob escaped as &lt;3, the row shows it unescaped, and
		// the input box is cleared.
		await(() -> bob.got(">收到 &lt;3</message>"));
		assertEquals("收到 <3", rowText(chat, 1));
		assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	@Test
	public void groupMenuOpensHistoryAndMembers() throws Exception {
		ChatActivity chat = openChat("爱丽丝的朋友们", 20001, 1);
		Party bob = new Party("bob");
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("周末见");
		chat.findViewById(R.id.btn_send).performClick();
		// A group message carries the group id 20001 in its to attribute.
		await(() -> bob.got("to=\"20001\"") && bob.got(">周末见</message>"));

		chat.findViewById(R.id.menu_butt).performClick();
		Intent menuIntent = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		ChatMenuActivity menu = Robolectric.buildActivity(ChatMenuActivity.class, menuIntent).setup().get();
		UITableView table = (UITableView) menu.findViewById(R.id.tableView);
		// Two rows: history first, members second.
		assertEquals(2, table.getChildCount());

		table.getChildAt(0).performClick();
		Intent historyIntent = shadowOf(menu).getNextStartedActivity();
		ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class, historyIntent).setup().get();
		assertEquals("聊天记录", ((TextView) history.findViewById(R.id.topTile)).getText().toString());
		// The history holds only the message just sent.
		assertEquals(1, rows(history));
		assertEquals("周末见", rowText(history, 0));

		table.getChildAt(1).performClick();
		Intent members = shadowOf(menu).getNextStartedActivity();
		assertEquals(GroupMembersActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(20001L, members.getLongExtra("id", 0));
	}

	@Test
	public void pictureSentOpenedAndReceived() throws Exception {
		final ChatActivity chat = openChat("鲍勃", 10002, 0);
		Party bob = new Party("bob");
		final File picked = new File("target/picked.png");
		// Copying the launcher icon gives a real PNG, whose width the viewer later shows as 48.
		Files.copy(new File("res/drawable/ic_launcher.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Uri uri = Uri.parse("content://gallery/images/7");
		// The fake cursor answers every column with the picked file's path, so the activity gets
		// that path whichever column it reads.
		shadowOf(chat.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return picked.getAbsolutePath();
			}

			public void close() {
			}
		});
		chat.findViewById(R.id.pic_butt).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands back the URI as the picker's result, which starts the send; bob's copy names the
		// stored file in a file attribute.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		await(() -> rows(chat) == 1 && bob.got("file=\""));
		// Takes the first file attribute in bob's lines as the name the picture was stored under.
		Matcher m = Pattern.compile("file=\"([^\"]+)\"").matcher(bob.lines.toString());
		m.find();
		String name = m.group(1);

		ListView list = (ListView) chat.findViewById(R.id.listview);
		// Clicking the row, passing its built view, opens the viewer with that file name.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(name, view.getStringExtra("fileName"));
		SurfaceViewActivity viewer = Robolectric.buildActivity(SurfaceViewActivity.class, view).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_image)).getDrawable();
		assertEquals(48, shown.getBitmap().getWidth());

		// The same picture coming back from bob while alice has no copy: it is downloaded.
		final File local = new File(IMAGES + name);
		// The delete must succeed, which shows that sending kept a local copy under IMAGES.
		assertTrue(local.delete());
		bob.send("<cim client=\"bs\" type=\"message\"><message to=\"10001\" type=\"0\" file=\"" + name + "\">[图片]</message></cim>");
		// A second row plus a local file of the original length show that the picture was fetched
		// again.
		await(() -> rows(chat) == 2 && local.length() == picked.length());
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void newsCameraPathWritesTheSmallCopy() throws Exception {
		// Only logs in; the viewer is given a file placed under IMAGES by hand.
		StubServer.login("alice", "123456");
		new File(IMAGES).mkdirs();
		Files.copy(new File("res/drawable/ic_launcher.png").toPath(), new File(IMAGES + "shot.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		File small = new File(IMAGES + "smallshot.jpg");
		// The small copy is deleted first, so a nonzero length proves this run wrote it.
		small.delete();
		// With type 0 and shot.jpg, the viewer is expected to finish at once with RESULT_OK after
		// writing smallshot.jpg beside it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurfaceViewActivity.class).putExtra("fileName", "shot.jpg").putExtra("type", 0);
		SurfaceViewActivity viewer = Robolectric.buildActivity(SurfaceViewActivity.class, intent).setup().get();
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertTrue(small.length() > 0);
	}
}
