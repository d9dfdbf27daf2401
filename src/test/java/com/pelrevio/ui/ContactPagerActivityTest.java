/*
 * Tests the contacts screen and its four tabbed pages of shop, friends, groups and guests. Each
 * page is an expandable tree filled from the stub server's data after a log-in through the real
 * login screen. Helpers read a tree as text, open a tab with every folder expanded and find a
 * row's flat position, so the tests can tap rows as a user would. The tests cover the first
 * contents and tab switching, starting a chat and the refusal to chat with oneself, popup search,
 * and deleting friends, strangers and groups by long press, with the server's state checked
 * afterwards.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.ui.chat.ChatActivity;
import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.GroupList;
import com.pelrevio.vo.SystemParams;
import com.pelrevio.vo.UserList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactPagerActivityTest {

	/**
	 * A fresh stub server for each test, so deletions in one test are not seen by another.
	 */
	@Rule
	public StubServer server = new StubServer();

	/** Logs alice in through LoginActivity: login, version, groups and guests. */
	static void loginAlice() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.loginId)).setText("alice");
		((EditText) activity.findViewById(R.id.password)).setText("123456");
		activity.findViewById(R.id.login_but).performClick();
		// Returns once the login screen starts its next activity.
		StubServer.await(() -> shadowOf(activity).getNextStartedActivity() != null);
	}

	/** A web-service call as alice, for what the server now holds. */
	static CimWSReturn call(String function, String... kv) throws Exception {
		final CimWSReturn[] ret = new CimWSReturn[1];
		Map<String, Object> map = new HashMap<String, Object>();
		// Every call carries the current session id; kv holds key and value pairs, so
		// call("getGroup") sends only the session.
		map.put("sessionId", SystemParams.getInstance(null).getSessionId());
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		WSCaller.call(function, map, new IWSCallback() {
			public void callback(CimWSReturn wsReturn) {
				ret[0] = wsReturn;
			}
		});
		// The callback may set ret[0] on another thread; the await loop polls it while idling the
		// main looper.
		StubServer.await(() -> ret[0] != null);
		return ret[0];
	}

	/** The tree as the screen shows it: each folder's title with its rows' titles. */
	static List<String> rows(ExpandableListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Builds each folder and row view with no view to reuse and no parent; a folder then
			// reads as, for example, "folder: row row".
			String folder = ((TextView) adapter.getGroupView(g, true, null, null).findViewById(R.id.title)).getText() + ":";
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				folder += " " + ((TextView) adapter.getChildView(g, c, false, null, null).findViewById(R.id.title)).getText();
			}
			rows.add(folder);
		}
		return rows;
	}

	/** Shows the tab's page and returns its tree with every folder open. */
	static ExpandableListView page(ContactPagerActivity activity, int tab, ExpandableListAdapter adapter) {
		activity.findViewById(tab).performClick();
		// The pager's children are searched by their adapter rather than by index, so any order of
		// page views works.
		for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
			ExpandableListView list = (ExpandableListView) activity.viewPager.getChildAt(i).findViewById(R.id.enterpriselistView);
			if (list.getExpandableListAdapter() == adapter) {
				// Expanding every folder puts all rows into the flat positions that clicks use.
				for (int g = 0; g < adapter.getGroupCount(); g++) {
					list.expandGroup(g);
				}
				return list;
			}
		}
		// Null when no page uses that adapter.
		return null;
	}

	/**
	 * Flat position of the first folder or row with that title among the visible items, or -1 when
	 * there is none.
	 */
	static int position(ExpandableListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((TreeNode) list.getItemAtPosition(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void fourPagesFromTheLoginWithTabsAndChildTaps() throws Exception {
		loginAlice();
		ContactPagerActivity activity = Robolectric.buildActivity(ContactPagerActivity.class).setup().get();
		// The shop folder's two members may come in either order, hence the regular expression.
		assertTrue(rows(activity.shopExpandableListAdapter).get(0).matches("爱丽丝的小店: (爱丽丝 鲍勃|鲍勃 爱丽丝)"));
		// An empty folder prints with nothing after its colon.
		assertEquals("[我的好友: 鲍勃, 陌生人: 大卫, 同事:]", rows(activity.friendExpandableListAdapter).toString());
		assertEquals("[我的群: 爱丽丝的朋友们 鲍勃的工作群]", rows(activity.groupExpandableListAdapter).toString());
		assertEquals("[最近访客: 艾琳]", rows(activity.guestExpandableListAdapter).toString());

		ExpandableListView groups = page(activity, R.id.group, activity.groupExpandableListAdapter);
		// The group tab is page index 2, and its button takes the tab text color.
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertEquals(activity.getResources().getColor(R.color.tab_text), ((Button) activity.findViewById(R.id.group)).getCurrentTextColor());
		int pos = position(groups, "鲍勃的工作群");
		groups.performItemClick(null, pos, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping a group row opens a chat with the group's id and the isGroup flag, and that
		// group becomes the first stored contact.
		assertEquals(20002L, intent.getLongExtra("id", 0));
		assertTrue(intent.getBooleanExtra("isGroup", false));
		assertEquals(20002L, DataManager.getInstance(activity).queryContacts().get(0)[0]);

		// Turning the pager itself, not tapping a tab, also recolors the matching tab button.
		activity.viewPager.setCurrentItem(0);
		assertEquals(activity.getResources().getColor(R.color.tab_text), ((Button) activity.findViewById(R.id.shop)).getCurrentTextColor());
		ExpandableListView shop = page(activity, R.id.shop, activity.shopExpandableListAdapter);
		shop.performItemClick(null, position(shop, "爱丽丝"), 0);
		// Tapping one's own row shows a toast and starts nothing.
		assertEquals("不能与自己聊天", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void searchNarrowsAsTextIsTyped() throws Exception {
		loginAlice();
		ContactPagerActivity activity = Robolectric.buildActivity(ContactPagerActivity.class).setup().get();
		activity.findViewById(R.id.search_button).performClick();
		// The search popup opens from the button and is taken from the shadow application as its
		// newest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText search = (EditText) popup.getContentView().findViewById(R.id.search);
		ListView list = (ListView) popup.getContentView().findViewById(R.id.conversation_list);
		search.setText("鲍");
		// The list narrows as text is typed: one character matches two entries, a longer prefix
		// one, and empty text shows none.
		assertEquals(2, list.getAdapter().getCount());
		search.setText("鲍勃的");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("鲍勃的工作群", ((TreeNode) list.getAdapter().getItem(0)).getTitle());
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(20002L, intent.getLongExtra("id", 0));
		search.setText("");
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Long-presses the row and confirms the dialog. */
	static void delete(ExpandableListView list, String title) {
		int pos = position(list, title);
		// Calls the long-click listener directly with a null view and the flat position, then
		// presses the dialog's confirm button.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.submit_butt).performClick();
	}

	@Test
	public void longPressDeletesFriendStrangerOwnGroupAndLeavesGroup() throws Exception {
		loginAlice();
		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// Two stored contacts give the conversation screen two rows before anything is deleted.
		data.addContact(10004, 0);
		data.addContact(10002, 0);
		ConversationActivity conversations = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		assertEquals(2, conversations.listAdapter.getCount());
		final ContactPagerActivity activity = Robolectric.buildActivity(ContactPagerActivity.class).setup().get();

		ExpandableListView friends = page(activity, R.id.friend, activity.friendExpandableListAdapter);
		delete(friends, "鲍勃");
		// The friend's row goes only once the server has answered, so the next delete starts after
		// that.
		StubServer.await(() -> activity.friendExpandableListAdapter.getRoot().find(10002) == null);
		// No wait here: the stranger's row is gone as soon as the dialog is confirmed.
		delete(friends, "大卫");
		assertEquals("[我的好友:, 陌生人:, 同事:]", rows(activity.friendExpandableListAdapter).toString());
		// Both deletions also clear the conversation rows and the stored contacts.
		assertEquals(0, conversations.listAdapter.getCount());
		assertTrue(data.queryContacts().isEmpty());
		UserList friendsNow = new UserList();
		// A new log-in reply lists the friends the server now holds: 10002 is gone but the
		// stranger 10004 is still there, so removing a stranger leaves the server's list as it
		// was.
		friendsNow.decodeFromReturn(call("login", "loginId", "alice", "password", "123456"));
		assertNull(friendsNow.getById(10002));
		assertFalse(friendsNow.getById(10004) == null);

		ExpandableListView groups = page(activity, R.id.group, activity.groupExpandableListAdapter);
		// Deleting the user's own group and leaving another user's group each remove the row once
		// the server answers; afterwards the group query returns no groups.
		delete(groups, "爱丽丝的朋友们");
		StubServer.await(() -> activity.groupExpandableListAdapter.getRoot().find(20001) == null);
		delete(groups, "鲍勃的工作群");
		StubServer.await(() -> activity.groupExpandableListAdapter.getRoot().find(20002) == null);
		GroupList groupsNow = new GroupList();
		groupsNow.decodeFromReturn(call("getGroup"));
		assertEquals(0, groupsNow.size());
	}
}
