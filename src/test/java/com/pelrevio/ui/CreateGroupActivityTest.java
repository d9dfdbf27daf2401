/*
 * Robolectric test of group creation, logged in as dave. It waits for the spinner to be filled
 * from the server, then checks that an empty name is refused with a toast. It then creates a named
 * group, reads it back through LoginManager, and checks that the back button finishes the screen
 * with RESULT_OK.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.ui.shpre.LoginManager;
import com.pelrevio.vo.GroupList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void createsAGroup() throws Exception {
		StubServer.login("dave", "123456");
		final CreateGroupActivity a = Robolectric.setupActivity(CreateGroupActivity.class);
		final Spinner spinner = (Spinner) a.findViewById(R.id.spinner1);
		// The spinner fills after an asynchronous request, so its count is polled; two items means
		// index 1 is 同事.
		StubServer.await(() -> spinner.getCount() == 2);
		assertEquals("同事", spinner.getItemAtPosition(1));
		a.findViewById(R.id.create_butt).performClick();
		// With the name field still empty the toast is already there, with no await.
		assertEquals("群昵称不能为空", ShadowToast.getTextOfLatestToast());
		spinner.setSelection(1);
		((EditText) a.findViewById(R.id.name_edit)).setText("大卫的群");
		a.findViewById(R.id.create_butt).performClick();
		StubServer.await(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the group list that LoginManager keeps and expects only the group just created.
		GroupList groups = new LoginManager().getGroupListSystemParams(a);
		assertEquals(1, groups.size());
		assertEquals("大卫的群", groups.getUser(0).getNickName());
		a.findViewById(R.id.back_button).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
