/*
 * Robolectric tests of the conversation list screen. One test stores three contacts through
 * DataManager and uploads a head picture over HTTP so the screen has to fetch it, then checks the
 * row order, the intents that row clicks start, and that a long-press delete drops both the row
 * and the stored contact. The other test drives the status dialog, then checks both the status bob
 * reads from the server and the redrawn status icon. Each test first logs alice in through
 * ContactPagerActivityTest.loginAlice, and the second reads the server's view through
 * HomeActivityTest.statusSeenByBob.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.data.CachMsg;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.ui.chat.ChatActivity;
import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.ui.email.EmailActivity;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode gives real bitmaps, so the pixel comparison with sameAs in the status test
 * has pixel data to compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationActivityTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own StubServer.
	 */
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Builds every adapter row with a null convertView and parent and reads its title, so the list
	 * follows the adapter's order, not what the ListView has laid out.
	 */
	static List<String> rows(ConversationActivity activity) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < activity.listAdapter.getCount(); i++) {
			rows.add(((TextView) activity.listAdapter.getView(i, null, null).findViewById(R.id.title)).getText().toString());
		}
		return rows;
	}

	@Test
	public void rowsFromStoredContactsOpenChatsAndDeleteAndTheHeadIsDownloaded() throws Exception {
		ContactPagerActivityTest.loginAlice();
		// alice uploads a head, which this device has not got yet.
		byte[] head = Files.readAllBytes(new File("res/drawable/ic_launcher.png").toPath());
		// Sends a multipart upload carrying the current session id; the later await only passes if
		// the screen downloads this head.
		HttpPost post = new HttpPost(Config.API_UPLOAD_URL);
		post.setEntity(MultipartEntityBuilder.create().addTextBody("sessionId", SystemParams.getInstance(null).getSessionId())
				.addBinaryBody("sendFile", head, org.apache.http.entity.ContentType.DEFAULT_BINARY, "head.png").build());
		String reply = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
		// replaceAll keeps only the captured digits, so a one-line reply containing faceIndex="7"
		// gives "7"; since . does not match a newline, a reply spread over lines would not reduce
		// this way.
		String face = reply.replaceAll(".*faceIndex=\"(\\d+)\".*", "$1");
		SystemParams.getInstance(null).setFaceIndex(face);
		CimUtils.createExists();
		final File file = new File(CimUtils.getUserHeadPath(null, face));
		// The local copy is deleted so the later wait proves a fresh download rather than finding
		// a leftover file.
		file.delete();

		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		data.addContact(10002, 0);
		data.addContact(20001, 1);
		data.addContact(10006, 0);
		// The cached entry under -3 is only present while the activity is set up and is removed
		// straight after; the expected rows then start with 系统消息.
		CachMsg.getInstance().add(-3, new ChatMsgEntity());
		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		CachMsg.getInstance().remove(-3);
		// The expected order differs from the insertion order 10002, 20001, 10006, so this pins
		// the screen's own ordering; positions 0, 1 and 3 are used below.
		assertEquals("[系统消息, 客服小助手, 爱丽丝的朋友们, 鲍勃]", rows(activity).toString());
		// Polls until the file reaches the uploaded length, then compares the bytes in full.
		StubServer.await(() -> file.length() == head.length);
		assertArrayEquals(head, Files.readAllBytes(file.toPath()));

		ListView list = (ListView) activity.findViewById(R.id.conversation_list);
		// Position 3 is bob, id 10002; afterwards the first stored contact is 10002, so opening a
		// chat moves that contact to the front of the stored list.
		list.performItemClick(null, 3, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("鲍勃", intent.getStringExtra("userName"));
		assertEquals(10002L, intent.getLongExtra("id", 0));
		assertFalse(intent.getBooleanExtra("isGroup", true));
		assertEquals(10002L, data.queryContacts().get(0)[0]);
		// Position 0, the system-message row, opens EmailActivity instead of a chat.
		list.performItemClick(null, 0, 0);
		assertEquals(EmailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A long-press on position 1 opens a confirm dialog; its submit_butt deletes that row,
		// leaving three rows and two stored contacts.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.submit_butt).performClick();
		assertEquals("[系统消息, 爱丽丝的朋友们, 鲍勃]", rows(activity).toString());
		assertEquals(2, data.queryContacts().size());
	}

	@Test
	public void stateDialogSendsTheStatusAndRedrawsItsIcon() throws Exception {
		ContactPagerActivityTest.loginAlice();
		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		// the server holds busy; the dialog confirmed as it opens (online) sends 10
		SystemParams.getInstance(activity).setStatus((short) 20);
		// Connecting after setting 20 lets the server record busy first; the await confirms bob
		// reads 20 before the dialog is used.
		CimSocket.getInstance(activity).connect();
		StubServer.await(() -> "20".equals(HomeActivityTest.statusSeenByBob("10001")));
		activity.findViewById(R.id.myImg).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for any change first, so the assert then reports which value actually arrived if
		// it is not 10.
		StubServer.await(() -> !"20".equals(HomeActivityTest.statusSeenByBob("10001")));
		assertEquals("10", HomeActivityTest.statusSeenByBob("10001"));

		activity.findViewById(R.id.myImg).performClick();
		// On the second opening item 1 is chosen; the test expects it to lead to the busy icon.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper so the icon is redrawn before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ImageView status = (ImageView) activity.findViewById(R.id.myStatus);
		// Compares pixels with the decoded status_busy resource rather than comparing drawable
		// objects.
		assertTrue(((BitmapDrawable) status.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.status_busy)));
	}
}
