/*
 * Shows a screen with a header bar, the all-group-members title and a back button; the bar's
 * background alpha comes from a shared constant, and the back button simply closes the activity.
 */
package com.pelrevio.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.util.CimConsts;

public class AddGroupMembersActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_layout);
		// Must run after setContentView, because findViewById only searches the layout that call
		// inflated.
		initView();
	}

	/**
	 * 方法说明：初始化视图控件
	 */
	private void initView() {

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);
		topLayout.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		((TextView)findViewById(R.id.topTile)).setText(R.string.all_group_member);
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns the user to whichever activity started this one.
				AddGroupMembersActivity.this.finish();
			}
		});
	}
}
