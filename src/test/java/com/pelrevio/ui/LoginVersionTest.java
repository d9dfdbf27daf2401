/*
 * Robolectric test of the upgrade prompt. The StubServer rule is given two version strings, the
 * second naming 2.0, and a log-in as bob brings up a dialog announcing version 2.0. Its submit
 * button starts an ACTION_VIEW download of gim.apk on the server's port, and its cancel button
 * carries on to MainActivity.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginVersionTest {

	@Rule
	public StubServer server = new StubServer("soft|gim.android|1.0|", "soft|gim.android|2.0|");

	@Test
	public void newerServerVersionOffersTheUpgrade() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.loginId)).setText("bob");
		((EditText) activity.findViewById(R.id.password)).setText("123456");
		activity.findViewById(R.id.login_but).performClick();
		// Checks for the message view as well as the dialog, since a dialog alone does not show
		// that its custom content is in place.
		StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到最新版本 2.0", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		dialog.findViewById(R.id.submit_butt).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:" + server.port + "/cimls/download/gim.apk", download.getDataString());

		dialog.findViewById(R.id.cancel_butt).performClick();
		// The next activity starts asynchronously after cancel, so it is polled with peek before
		// being taken.
		StubServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
