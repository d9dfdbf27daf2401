/*
 * An activity that registers as its own click listener but does nothing on any click.
 */
package com.pelrevio.ui.news;

import android.app.Activity;
import android.view.View;

public class FoolActivity  extends Activity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		
	}
}
