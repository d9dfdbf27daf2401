package com.pelrevio.ui.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.data.CachMsg;
import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.friend.FriendsTest;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {
	@Rule
	public StubServer server = new StubServer();

	private static void put(long from, String name, int type, String text) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.setFriendId(from);
		e.setName(name);
		e.setType(type);
		e.setText(text);
		e.setDate("2026-01-01 10:00");
		CachMsg.getInstance().add(-3L, e);
	}

	@Test
	public void agreesAndRefusesFriendAsks() throws Exception {
		StubServer.login("alice", "123456");
		ExpandableListAdapter tree = FriendsTest.friendTree();
		put(10005, "艾琳", 3, "请求加您为好友");
		put(10003, "卡罗尔", 3, "我是卡罗尔");
		put(10002, "鲍勃", 4, "同意了您的好友请求");
		put(20001, "鲍勃", 1009, "大卫 加入了群");
		EmailActivity a = Robolectric.setupActivity(EmailActivity.class);
		assertFalse(CachMsg.getInstance().has(-3L));
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(4, list.getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tongyiButton).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.tongyiButton).getVisibility());
		assertEquals("大卫 加入了群", text(list, 3, R.id.tv_chatcontent));
		list.getAdapter().getView(0, null, list).findViewById(R.id.tongyiButton).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.jujueButton).performClick();
		assertEquals("已同意", text(list, 0, R.id.tv_chatcontent));
		assertEquals("已拒绝", text(list, 1, R.id.tv_chatcontent));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.jujueButton).getVisibility());
		final SystemParams params = SystemParams.getInstance(a);
		StubServer.await(() -> params.getUserList().getById(10005) != null);
		assertNotNull(tree.getRoot().get(0).find(10005));
		StubServer.login("alice", "123456");
		assertEquals(1, params.getUserList().getById(10005).getKindId());
		assertEquals(null, params.getUserList().getById(10003));

		// an agree that can't reach the server is told
		put(10004, "大卫", 3, "加个好友");
		final EmailActivity again = Robolectric.setupActivity(EmailActivity.class);
		Config.setAddress("127.0.0.1", 1);
		list = (ListView) again.findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tongyiButton).performClick();
		StubServer.await(() -> again.getString(R.string.login_error_net).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
