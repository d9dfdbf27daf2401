package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.Config;
import com.pelrevio.util.UserManager;
import com.pelrevio.vo.SystemParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void gridOpensPagesAndItemZeroLogsInWithTheSavedAccount() throws Exception {
		CimConsts.isByLogin = false;
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_gv);
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals("有机标志查询", page.getStringExtra("title"));
		assertEquals(Config.API_URL + "mail/login_jump.html", page.getStringExtra("loadUrl"));
		grid.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		new UserManager().saveUserSharedPreferences(home, "alice", "123456");
		grid.performItemClick(null, 0, 0);
		final Intent[] next = new Intent[1];
		StubServer.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("爱丽丝", SystemParams.getInstance(home).getUserName());
	}
}
