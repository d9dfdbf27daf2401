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
import com.pelrevio.ui.FriendInfoActivity;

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
	@Rule
	public StubServer server = new StubServer();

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
		GroupMembersActivity members = open(group(20001), 2);
		assertEquals("鲍勃", ((TextView) row(members, 1).findViewById(R.id.member_name)).getText().toString());
		assertEquals(View.GONE, row(members, 1).findViewById(R.id.member_add).getVisibility());
		// add mode: the friends and fixed contacts not yet in the group
		members.findViewById(R.id.add_butt).performClick();
		final GroupMembersActivity adding = open(shadowOf(members).getNextStartedActivity(), 2);
		View dave = row(adding, 1);
		assertEquals("大卫", ((TextView) dave.findViewById(R.id.member_name)).getText().toString());
		dave.findViewById(R.id.member_add).performClick();
		adding.findViewById(R.id.save_butt).performClick();
		StubServer.await(() -> adding.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
		shadowOf(members).receiveResult(shadowOf(members).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		StubServer.await(() -> list(members).getCount() == 3);
		// a long press removes a member
		list(members).getOnItemLongClickListener().onItemLongClick(list(members), row(members, 2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit_butt).performClick();
		StubServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list(members).getCount());
		open(group(20001), 2);
		// a tap shows the member's page
		list(members).performItemClick(row(members, 1), 1, 1);
		Intent info = shadowOf(members).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), info.getComponent().getClassName());
		assertTrue(info.getStringExtra("url").contains("otherinfo.html?sessionId="));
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
