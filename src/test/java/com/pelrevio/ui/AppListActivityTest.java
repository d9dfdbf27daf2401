/*
 * Checks the app list screen's four rows. The first row opens a mail page carrying the session id
 * and the last opens the news editor. The two middle rows launch outside apps only when the
 * package manager finds a matching app that is signed with the app's own key; otherwise they show
 * a download dialog. The package manager is set up by hand through Robolectric's shadow.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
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
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

	@Test
	public void rowsOpenMailNewsAndAppsOrTheDownloadDialog() {
		AppListActivity apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
		UITableView table = apps.findViewById(R.id.tableView);
		// Rows 0 and 3 open in-app pages; rows 1 and 2 launch outside apps.
		assertEquals(4, table.getChildCount());
		table.getChildAt(0).performClick();
		assertEquals(Config.ggmail + "mail/login_jump.html?sessionId=" + SystemParams.getInstance(apps).getSessionId(),
				shadowOf(apps).getNextStartedActivity().getDataString());
		table.getChildAt(3).performClick();
		assertEquals(SendNewsActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());

		// 商务通 under its name but another key, and another app that answers 外勤管家's action: neither gets the session.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowPackageManager pm = shadowOf(apps.getPackageManager());
		ComponentName swtMain = new ComponentName("com.sms.swt", "com.swt.MainActivity");
		pm.addActivityIfNotPresent(swtMain);
		pm.addIntentFilterForActivity(swtMain, new IntentFilter(Intent.ACTION_VIEW));
		ComponentName other = new ComponentName("other.app", "other.app.Main");
		pm.addActivityIfNotPresent(other);
		pm.addIntentFilterForActivity(other, new IntentFilter("com.palmit.mg.activity.AuthorizeActivity"));
		// The app and the outside package get different keys here, so a package with the right
		// name still fails the signature match.
		Signature key = new Signature("0a0b");
		pm.getInternalMutablePackageInfo(apps.getPackageName()).signatures = new Signature[] { key };
		pm.getInternalMutablePackageInfo("com.sms.swt").signatures = new Signature[] { new Signature("0c0d") };
		table.getChildAt(1).performClick();
		assertEquals("系统检测到未安装商务通确定下载吗？", message());
		table.getChildAt(2).performClick();
		assertEquals("系统检测到未安装外勤管家确定下载吗？", message());
		// Neither tap started anything: a wrong key and a wrong package both lead to the dialog.
		assertNull(shadowOf(apps).getNextStartedActivity());

		// 商务通 signed as the app is
		pm.getInternalMutablePackageInfo("com.sms.swt").signatures = new Signature[] { key };
		// Once the keys match, the row launches the outside app's main activity and passes code 1.
		table.getChildAt(1).performClick();
		Intent swt = shadowOf(apps).getNextStartedActivity();
		assertEquals("com.swt.MainActivity", swt.getComponent().getClassName());
		assertEquals(1, swt.getIntExtra("code", 0));
	}

	private static String message() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString();
	}
}
