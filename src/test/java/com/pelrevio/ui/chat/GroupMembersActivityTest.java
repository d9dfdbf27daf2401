package com.pelrevio.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.StubServer.Peer;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.ui.FriendInfoActivity;
import com.pelrevio.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupMembersActivityTest {
	/** dave's id holds bob's (10002), and dave is still no member of bob's group 20001. */
	@Rule
	public StubServer server = new StubServer("10004", "100020");

	private static GroupMembersActivity open(Intent intent, final int rows) throws Exception {
		final GroupMembersActivity a = Robolectric.buildActivity(GroupMembersActivity.class, intent).setup().get();
		StubServer.await(() -> list(a).getCount() == rows);
		return a;
	}

	private static Intent group(long id) {
		return new Intent(RuntimeEnvironment.getApplication(), GroupMembersActivity.class).putExtra("id", id);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.member_list);
	}

	private static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	@Test
	public void ownerAddsAndRemovesMembers() throws Exception {
		StubServer.login("alice", "123456");
		CimSocket.getInstance(RuntimeEnvironment.getApplication()).connect();
		GroupMembersActivity members = open(group(20001), 2);
		assertEquals("鲍勃", ((TextView) row(members, 1).findViewById(R.id.member_name)).getText().toString());
		assertEquals(View.GONE, row(members, 1).findViewById(R.id.member_add).getVisibility());
		// add mode: the friends and fixed contacts not yet in the group
		members.findViewById(R.id.add_butt).performClick();
		final GroupMembersActivity adding = open(shadowOf(members).getNextStartedActivity(), 2);
		View dave = row(adding, 1);
		assertEquals("大卫", ((TextView) dave.findViewById(R.id.member_name)).getText().toString());
		dave.findViewById(R.id.member_add).performClick();
		row(adding, 0).findViewById(R.id.member_add).performClick();
		adding.findViewById(R.id.save_butt).performClick();
		StubServer.await(() -> adding.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
		shadowOf(members).receiveResult(shadowOf(members).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		StubServer.await(() -> list(members).getCount() == 4);
		// the notice reaches a member and each one added
		new Peer("bob").read("type=\"1009\"");
		new Peer("dave").read("type=\"1009\"");
		new Peer("helper").read("type=\"1009\"");
		// a long press removes a member
		list(members).getOnItemLongClickListener().onItemLongClick(list(members), row(members, 3), 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit_butt).performClick();
		StubServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list(members).getCount());
		open(group(20001), 3);
		// a tap shows the member's page
		list(members).performItemClick(row(members, 1), 1, 1);
		Intent info = shadowOf(members).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), info.getComponent().getClassName());
		assertTrue(info.getStringExtra("url").contains("otherinfo.html?sessionId="));

		// with the server gone, a removal ends in the network's error and the member list in its toast
		Config.setAddress("127.0.0.1", 1);
		list(members).getOnItemLongClickListener().onItemLongClick(list(members), row(members, 2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit_butt).performClick();
		StubServer.await(() -> members.getString(R.string.login_error_net).equals(ShadowToast.getTextOfLatestToast()));
		Robolectric.buildActivity(GroupMembersActivity.class, group(20001)).setup();
		StubServer.await(() -> "没有找到群成员".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void othersMayNotChangeMembers() throws Exception {
		StubServer.login("alice", "123456");
		GroupMembersActivity members = open(group(20002), 3);
		members.findViewById(R.id.add_butt).performClick();
		assertEquals("您不是群主，不能操作添加成员", ShadowToast.getTextOfLatestToast());
		list(members).getOnItemLongClickListener().onItemLongClick(list(members), row(members, 2), 2, 2);
		assertEquals("您不是群主,不能操作移除成员", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addGroupMembersShowsItsTitle() {
		AddGroupMembersActivity a = Robolectric.setupActivity(AddGroupMembersActivity.class);
		assertEquals("群成员", ((TextView) a.findViewById(R.id.topTile)).getText().toString());
		a.findViewById(R.id.back_button).performClick();
		assertTrue(a.isFinishing());
	}
}
