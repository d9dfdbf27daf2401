package com.pelrevio.ui.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenvatia.R;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.SystemParams;

/**
 * Shows the picture "fileName" of the user's images folder. With "type" 0 (the news camera path)
 * it also writes the small copy "small" + fileName beside it and returns RESULT_OK.
 */
public class SurfaceViewActivity extends BaseActivity {

	/** The user's images folder, where chat pictures and camera shots are kept. */
	public static String getImagesDir(Context context) {
		return CimUtils.ROOT + SystemParams.getInstance(context).getLoginId() + "/images/";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surface);
		String dir = getImagesDir(getApplicationContext());
		String fileName = getIntent().getStringExtra("fileName");
		ImageView imageView = (ImageView) findViewById(R.id.iv_image);
		imageView.setImageBitmap(BitmapFactory.decodeFile(dir + fileName));
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent().getIntExtra("type", -1) == 0) {
			CimUtils.compressionImage(dir + fileName, dir, "small" + fileName);
			setResult(RESULT_OK);
			finish();
		}
	}
}
