/*
 * Runs the app from its splash screen to whatever activity the splash starts next. It then lays
 * that screen out offscreen at 480 by 800, writes it as a PNG and prints the text of each visible
 * TextView. Native graphics mode is on so that drawing fills the bitmap with real pixels.
 */
package com.pelrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrevio.ui.InitActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's launcher (not part of the test run): starts the app at its launcher screen,
 * lets the splash hand over to the log-in screen, saves that screen as target/start.png and prints
 * what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Polls until the splash finishes itself; only then has it recorded the activity it starts
		// next.
		while (!splash.isFinishing()) {
			Thread.sleep(100);
		}
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// The class is looked up from the intent by name, and the intent is passed on so the new
		// screen sees its extras.
		Activity login = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		View screen = login.getWindow().getDecorView();
		// A decor view that was never attached to a window has no size; measuring and laying it
		// out at exactly 480 by 800 gives the draw an area to fill.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + login.getClass().getSimpleName() + " (target/start.png)");
		print(screen);
	}

	private void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty text prints its hint in parentheses instead, and a null hint prints as
			// (null).
			System.out.println("  " + text.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		// Walks the children depth-first, so texts print in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
