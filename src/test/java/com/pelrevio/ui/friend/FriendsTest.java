package com.pelrevio.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.ui.shpre.LoginManager;
import com.pelrevio.vo.SystemParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Rule
	public StubServer server = new StubServer();

	/** Registers a friend tree holding the kinds 我的好友 (1) and 陌生人 (2), and an empty shop tree. */
	public static ExpandableListAdapter friendTree() {
		ExpandableListAdapter tree = new ExpandableListAdapter(RuntimeEnvironment.getApplication());
		for (long kind = 1; kind <= 2; kind++) {
			TreeNode folder = new TreeNode(kind == 1 ? "我的好友" : "陌生人", true);
			folder.setId(kind);
			tree.getRoot().add(folder);
		}
		AllAdapterControl.getInstance().setFriendExpandableListAdapter(tree);
		AllAdapterControl.getInstance().setShopExpandableListAdapter(new ExpandableListAdapter(RuntimeEnvironment.getApplication()));
		return tree;
	}

	/** Searches by login id or nickname, waits for the single row titled so and taps its add button. */
	private void search(final AddFriendActivity a, String key, boolean byLoginId, final String title) throws Exception {
		((EditText) a.findViewById(R.id.search_friend_editText)).setText(key);
		a.loginIdRadio.setChecked(byLoginId);
		a.nakeNameRadio.setChecked(!byLoginId);
		a.findViewById(R.id.search_friend_butt).performClick();
		final ListView list = (ListView) a.findViewById(R.id.friend_list);
		StubServer.await(() -> list.getCount() == 1 && title.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
	}

	@Test
	public void searchesAndAddsFriends() throws Exception {
		// saved as LoginActivity does: FriendListAdapter reads the own id from it
		new LoginManager().saveLoginSharedPrefernces(RuntimeEnvironment.getApplication(), StubServer.login("alice", "123456").getXmlStr());
		ExpandableListAdapter tree = friendTree();
		AddFriendActivity a = Robolectric.setupActivity(AddFriendActivity.class);
		a.findViewById(R.id.search_friend_butt).performClick();
		assertEquals("请输入帐号或昵称，再查找", ShadowToast.getTextOfLatestToast());
		search(a, "alice", true, "爱丽丝");
		assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
		// bob asks for verification: the text goes out as a friend ask
		search(a, "鲍", false, "鲍勃");
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("验证消息", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubServer.await(() -> !ask.isShowing());
		search(a, "carol", true, "卡罗尔");
		assertEquals("对方不允许加为好友", ShadowToast.getTextOfLatestToast());
		// once bob is in the friend tree he counts as a friend
		TreeNode bob = new TreeNode("鲍勃", false);
		bob.setId(10002);
		tree.getRoot().get(0).add(bob);
		search(a, "bob", true, "鲍勃");
		assertEquals("已是好友关系", ShadowToast.getTextOfLatestToast());
		// erin lets anyone add her: added at once and the screen closes, also with no strangers' folder (kind 2)
		tree.getRoot().remove(tree.getRoot().get(1));
		search(a, "erin", true, "艾琳");
		StubServer.await(() -> a.isFinishing());
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(tree.getRoot().get(0).find(10005));
		assertNotNull(SystemParams.getInstance(a).getUserList().getById(10005));
		StubServer.login("alice", "123456");
		assertEquals(1, SystemParams.getInstance(a).getUserList().getById(10005).getKindId());
	}

	@Test
	public void friendControlAddsAndShowsServerErrors() throws Exception {
		StubServer.login("dave", "123456");
		final FriendControl control = new FriendControl(RuntimeEnvironment.getApplication());
		control.friendValidateCheck(10002);
		StubServer.await(() -> "你最喜欢什么颜色？".equals(control.question));
		control.getFriendKind();
		StubServer.await(() -> "".equals(control.question));
		control.friendAdd(10005);
		control.friendValidateCheck(99999);
		StubServer.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.login("dave", "123456");
		assertEquals(1, SystemParams.getInstance(RuntimeEnvironment.getApplication()).getUserList().getById(10005).getKindId());
	}
}
