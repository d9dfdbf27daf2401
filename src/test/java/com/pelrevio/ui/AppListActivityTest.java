package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.ui.common.table.widget.UITableView;
import com.pelrevio.ui.news.SendNewsActivity;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

	@Test
	public void rowsOpenMailNewsAndAppsOrTheDownloadDialog() {
		AppListActivity apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
		UITableView table = apps.findViewById(R.id.tableView);
		assertEquals(4, table.getChildCount());
		table.getChildAt(0).performClick();
		assertEquals(Config.ggmail + "mail/login_jump.html?sessionId=" + SystemParams.getInstance(apps).getSessionId(),
				shadowOf(apps).getNextStartedActivity().getDataString());
		table.getChildAt(3).performClick();
		assertEquals(SendNewsActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());

		// 商务通 is installed, 外勤管家 is not.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName swtMain = new ComponentName("com.sms.swt", "com.swt.MainActivity");
		shadowOf(apps.getPackageManager()).addActivityIfNotPresent(swtMain);
		shadowOf(apps.getPackageManager()).addIntentFilterForActivity(swtMain, new IntentFilter(Intent.ACTION_VIEW));
		table.getChildAt(1).performClick();
		Intent swt = shadowOf(apps).getNextStartedActivity();
		assertEquals("com.swt.MainActivity", swt.getComponent().getClassName());
		assertEquals(1, swt.getIntExtra("code", 0));
		table.getChildAt(2).performClick();
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message);
		assertEquals("系统检测到未安装外勤管家确定下载吗？", message.getText().toString());
	}
}
