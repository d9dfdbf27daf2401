package com.pelrevio.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.fenvatia.R;
import com.pelrevio.Pictures;
import com.pelrevio.StubServer;
import com.pelrevio.data.DataManager;
import com.pelrevio.vo.SystemParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendNewsActivityTest {
	@Rule
	public StubServer server = new StubServer();
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void columnsFetchedAndNewsSentWithAGalleryPicture() throws Exception {
		StubServer.login("alice", "123456");
		SendNewsActivity news = Robolectric.buildActivity(SendNewsActivity.class).setup().get();
		final AutoCompleteTextView column = news.findViewById(R.id.column);
		StubServer.await(() -> column.getAdapter() != null);
		assertEquals("公司新闻", column.getText().toString());
		assertEquals(2, DataManager.getInstance(news).queryEcColumn(SystemParams.getInstance(news).getUserId()).size());
		column.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(column, "mPopup")).getListView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("图片新闻", column.getText().toString());

		news.findViewById(R.id.host_photo_butt).performClick();
		Intent pick = shadowOf(news).getNextStartedActivityForResult().intent;
		shadowOf(news).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Pictures.add(dir.getRoot() + "/p.png")));
		ImageView photo = news.findViewById(R.id.photo);
		assertNotNull(photo.getDrawable());
		EditText title = news.findViewById(R.id.title);
		title.setText("新品上市");
		((EditText) news.findViewById(R.id.content)).setText("本周到货");
		news.findViewById(R.id.send_butt).performClick();
		StubServer.await(() -> "新闻已发布（含图片）".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", title.getText().toString());
		assertEquals(View.GONE, photo.getVisibility());

		// a new screen posts under the first column it shows when none is picked
		news = Robolectric.buildActivity(SendNewsActivity.class).setup().get();
		((EditText) news.findViewById(R.id.title)).setText("通知");
		((EditText) news.findViewById(R.id.content)).setText("周五开会");
		news.findViewById(R.id.send_butt).performClick();
		StubServer.await(() -> "新闻已发布".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyTitleOrContentIsRefused() {
		SendNewsActivity news = Robolectric.buildActivity(SendNewsActivity.class).setup().get();
		((EditText) news.findViewById(R.id.title)).setText("新品上市");
		news.findViewById(R.id.send_butt).performClick();
		assertEquals("标题或类容不能为空", ShadowToast.getTextOfLatestToast());
	}
}
