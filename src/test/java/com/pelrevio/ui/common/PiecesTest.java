package com.pelrevio.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.fenvatia.R;
import com.pelrevio.StubServer;
import com.pelrevio.ui.common.dialog.CustomPhotoDialog;
import com.pelrevio.ui.crash.CrashApplication;
import com.pelrevio.ui.news.FoolActivity;
import com.pelrevio.util.PhotoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pieces offered to callers: the photo dialog, PhotoManager, the search suggestions, FoolActivity and CrashApplication. */
@RunWith(RobolectricTestRunner.class)
public class PiecesTest {

	@Test
	public void photoDialogOnFoolActivityOfCrashApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
		FoolActivity fool = Robolectric.buildActivity(FoolActivity.class).setup().get();
		CustomPhotoDialog dialog = new CustomPhotoDialog(fool);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		final int[] clicked = new int[1];
		for (int id : new int[] { R.id.camera_butt, R.id.pic_butt, R.id.cancel_butt }) {
			dialog.setNegativeButton(id, v -> clicked[0] = v.getId());
		}
		shown.findViewById(R.id.pic_butt).performClick();
		assertEquals(R.id.pic_butt, clicked[0]);
		dialog.dismiss();
		assertFalse(shown.isShowing());
	}

	@Test
	public void photoManagerKeepsThePath() {
		assertEquals("", PhotoManager.getImgPathSharedPreferences(RuntimeEnvironment.getApplication()));
		PhotoManager.saveImgPathSharedPreferences(RuntimeEnvironment.getApplication(), "/sdcard/gim/a.jpg");
		assertEquals("/sdcard/gim/a.jpg", PhotoManager.getImgPathSharedPreferences(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void suggestionsStoreAndReturnRecentQueries() throws Exception {
		SearchRecentSuggestions recent = new SearchRecentSuggestions(RuntimeEnvironment.getApplication(),
				SearchSuggestionSampleProvider.AUTHORITY, SearchSuggestionSampleProvider.MODE);
		recent.saveRecentQuery("alice", null);
		recent.saveRecentQuery("bob", null);
		StubServer.await(() -> suggest("").getCount() == 2);
		Cursor c = suggest("ali");
		assertTrue(c.moveToFirst());
		assertEquals("alice", c.getString(c.getColumnIndex("suggest_text_1")));
		assertEquals(1, c.getCount());
	}

	private Cursor suggest(String text) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://"
				+ SearchSuggestionSampleProvider.AUTHORITY + "/search_suggest_query"), null, null, new String[] { text }, null);
	}
}
