/*
 * Robolectric tests of the friend-verification setting, where the marks is_all_check,
 * is_need_check and is_no_check show the current type. One test logs bob in and clicks a row, then
 * checks the marks, a reopened screen, and the type held after logging in again. The other test
 * runs without a log-in and expects a refusal that leaves the mark as it was.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.vo.SystemParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendCheckActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void setsTheVerifyType() throws Exception {
		StubServer.login("bob", "123456");
		FriendCheckActivity a = Robolectric.setupActivity(FriendCheckActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.is_need_check).getVisibility());
		a.findViewById(R.id.need_question_rlayout).performClick();
		StubServer.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.is_no_check).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.is_need_check).getVisibility());
		// reopened, the screen shows the new type
		a = Robolectric.setupActivity(FriendCheckActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.is_no_check).getVisibility());
		// A fresh log-in reloads SystemParams, and reading 2 there shows the server holds the new
		// type, not only the screen.
		StubServer.login("bob", "123456");
		assertEquals("2", SystemParams.getInstance(a).getFriendVerifyType());
	}

	@Test
	public void aRefusedSettingKeepsTheMark() throws Exception {
		// no log-in on this server, which knows no session of ours: it refuses, the mark stays
		FriendCheckActivity a = Robolectric.setupActivity(FriendCheckActivity.class);
		View all = a.findViewById(R.id.is_all_check);
		int before = all.getVisibility();
		// Picks need_check_rlayout when the all-check mark shows and allow_all_rlayout otherwise,
		// so the click asks for a type other than the one marked.
		a.findViewById(before == View.VISIBLE ? R.id.need_check_rlayout : R.id.allow_all_rlayout).performClick();
		StubServer.await(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, all.getVisibility());
	}
}
