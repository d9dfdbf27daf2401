/*
 * Robolectric test of the splash screen: after setup the face table is loaded, so the code [微笑]
 * converts to an img tag for f0. Within ten seconds the screen finishes and starts LoginActivity.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrevio.ui.chat.FaceConversionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@Test
	public void splashReadsTheFacesAndOpensLogin() throws Exception {
		ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).setup();
		assertTrue(FaceConversionUtil.getInstace().getExpressionString("[微笑]").contains("<img src=\"f0\"/>"));
		InitActivity activity = controller.get();
		// Polls every 50 ms for up to 10,000 ms of wall-clock time, because finishing happens
		// after setup returns; the assert after the loop reports a timeout.
		long end = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
