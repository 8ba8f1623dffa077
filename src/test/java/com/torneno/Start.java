/*
 * The app's start: Robolectric, its host here, launches the manifest's launcher activity, follows
 * the activities that it starts and prints what each screen shows. A screen that starts nothing
 * gets one touch, as a user's first tap. The README's start command runs it (mvn -q test -Dtest=Start)
 * after starting the switch server's stand-in.
 */
package com.torneno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static String shown = "";

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torneno");
		while (intent != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			show(activity);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null && !activity.isFinishing()) {
				System.out.println("-- a touch");
				long now = SystemClock.uptimeMillis();
				activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
				show(activity);
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
	}

	/** Lets the screen's threads and timers run for 4 s, and prints each state that it shows. */
	private static void show(Activity activity) throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName()
					+ (activity.isFinishing() ? " (closed)" : "") + "\n");
			print(activity.getWindow().getDecorView(), "  ", screen);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				print(dialog.getWindow().getDecorView(), "  dialog: ", screen);
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				screen.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			}
			if (!screen.toString().equals(shown)) {
				System.out.print(shown = screen.toString());
			}
		}
	}

	private static void print(View view, String indent, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append(indent).append(((TextView) view).getText()).append('\n');
		} else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			screen.append(indent).append("page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "- ", screen);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent, screen);
			}
		}
	}
}
