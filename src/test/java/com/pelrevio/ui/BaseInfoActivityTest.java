/*
 * Tests the profile screen against the stub server. Picking a head picture through the test
 * gallery uploads it, and a later screen downloads it again byte for byte. A refused upload shows
 * a toast. Editing the name and the signature goes through UpdateUserInfoActivity and reaches the
 * server, as a fresh log-in shows. Native graphics mode lets the picked PNG decode into a real
 * bitmap.
 */
package com.pelrevio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.Pictures;
import com.pelrevio.StubServer;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseInfoActivityTest {
	@Rule
	public StubServer server = new StubServer();
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private BaseInfoActivity pickHead(String path) throws Exception {
		CimUtils.createExists();
		BaseInfoActivity base = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
		base.findViewById(R.id.my_photo_rlayout).performClick();
		// The photo row asks for content with ACTION_GET_CONTENT; the test answers that request as
		// a gallery would, with a Uri from Pictures.
		Intent pick = shadowOf(base).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(base).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Pictures.add(path)));
		return base;
	}

	@Test
	public void headUploadedThenDownloadedFromTheServer() throws Exception {
		StubServer.login("alice", "123456");
		final Bitmap[] told = new Bitmap[1];
		// Catches the bitmap the screen reports once the head has been replaced.
		ReplaceHeadLister.headPhotoLister = bmp -> told[0] = bmp;
		String path = dir.getRoot() + "/head.png";
		pickHead(path);
		final SystemParams sp = SystemParams.getInstance(null);
		// Waits until the face index is no longer 1, which shows the upload reply has come back.
		StubServer.await(() -> !sp.getFaceIndex().equals("1"));
		assertNotNull(told[0]);

		// Deleting the local copy makes a new screen fetch the head from the server; the fetched
		// bytes must equal those of the uploaded file.
		File local = new File(CimUtils.getUserHeadPath(null, sp.getFaceIndex()));
		local.delete();
		final ImageView photo = Robolectric.buildActivity(BaseInfoActivity.class).setup().get().findViewById(R.id.my_photo);
		StubServer.await(() -> photo.getDrawable() != null);
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void uploadRefusedShowsToast() throws Exception {
		// No log-in: this server knows no session, so it refuses the upload.
		pickHead(dir.getRoot() + "/head.png");
		// The toast text the screen shows when the upload is refused.
		StubServer.await(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));

		// a pick that no gallery answers names no file: nothing is uploaded
		ShadowToast.reset();
		BaseInfoActivity base = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
		base.findViewById(R.id.my_photo_rlayout).performClick();
		Intent pick = shadowOf(base).getNextStartedActivityForResult().intent;
		// The test gallery does not answer a plain file Uri, so no file path is found for it.
		shadowOf(base).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir.getRoot(), "head.png"))));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the looper lets any posted work run; still no toast may appear.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void nameAndSignatureSavedOnServerAndPasswordPage() throws Exception {
		// Logs in first so that the server knows the session the edits carry.
		StubServer.login("alice", "123456");
		BaseInfoActivity base = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
		edit(base, R.id.my_name_rlayout, "nickName", "爱丽丝", "小爱", R.id.my_name);
		edit(base, R.id.my_sgin_rlayout, "sign", "你好，我是爱丽丝", "今天很忙", R.id.my_sign);
		// Logging in again reads the name and signature back from the server rather than from
		// local state.
		StubServer.login("alice", "123456");
		assertEquals("小爱", SystemParams.getInstance(null).getUserName());
		assertEquals("今天很忙", SystemParams.getInstance(null).getIdiograph());

		base.findViewById(R.id.my_password_rlayout).performClick();
		Intent page = shadowOf(base).getNextStartedActivity();
		assertEquals("修改密码", page.getStringExtra("userName"));
		// The page's title comes in the extra userName, and its URL is compared with the query
		// string cut off.
		assertEquals(Config.API_URL + Config.MODIFYPSW_URL, page.getStringExtra("url").split("\\?")[0]);
	}

	/**
	 * Opens the edit screen for one row, checks it shows the old value, saves the new one, then
	 * hands the edit screen's result back so the profile screen must show the new text.
	 */
	private void edit(BaseInfoActivity base, int row, String type, String old, String text, int shown) throws Exception {
		base.findViewById(row).performClick();
		Intent intent = shadowOf(base).getNextStartedActivityForResult().intent;
		assertEquals(type, intent.getStringExtra("type"));
		final UpdateUserInfoActivity update = Robolectric.buildActivity(UpdateUserInfoActivity.class, intent).setup().get();
		EditText field = update.findViewById(R.id.modify_edit);
		assertEquals(old, field.getText().toString());
		field.setText(text);
		update.findViewById(R.id.save_update_butt).performClick();
		// Waits until the edit screen has finished itself after saving.
		StubServer.await(() -> update.isFinishing());
		// The two screens are built separately, so the edit screen's result code is passed back to
		// the profile screen by hand.
		shadowOf(base).receiveResult(intent, shadowOf(update).getResultCode(), null);
		assertEquals(text, ((TextView) base.findViewById(shown)).getText().toString());
	}
}
