/*
 * Robolectric tests of the launch screen. Each test serves a GB2312 answer at the host path and
 * port of R.string.switchurl, launches MainActivity from the manifest's launcher intent, and
 * checks which dialog, page or next activity follows. Within a test, serve starts the server once
 * and later calls only swap the answer. stopServer runs after every test, so the port is free for
 * the next one.
 */
package com.torneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tc.zydzxx.AppConnect;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch asks the switch server, here a test-local one at R.string.switchurl. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Read by the server's handler on each request, so a later serve call changes what the next
	 * launch receives without restarting the server.
	 */
	private String answer;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void serve(String text) throws Exception {
		answer = text;
		if (server == null) {
			URL url = new URL(app.getString(R.string.switchurl));
			// Binds the switch URL's own port on loopback; a URL without an explicit port gives -1
			// from getPort, which InetSocketAddress rejects.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
			server.createContext(url.getPath(), exchange -> {
				// The length sent in the headers is the encoded byte count, not the character
				// count, so Chinese text arrives whole.
				byte[] body = answer.getBytes("GB2312");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}
	}

	/** Starts the launcher activity as the manifest names it and lets it handle the switch answer. */
	private MainActivity launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Polls up to 500 times at 20 ms, about 10 s, until the answer is handled: a WebView
		// exists, the activity is finishing, or a dialog is up. The real sleep lets other threads
		// progress, and idle runs what they posted to the main looper.
		for (int i = 0; i < 500 && main.localWebView == null && !main.isFinishing()
				&& ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Then advances the main looper's clock by 2 s so delayed posts also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return main;
	}

	private static void touch(MainActivity main) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; these tests treat it alone as the user's first tap.
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails when the latest dialog is not showing; when there is no dialog at all, the call
		// throws instead.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trueBelowThePointsShowsDialogOneWithTheOffersWall() throws Exception {
		// Pipe-separated answer: the flag, a message whose [积分] placeholder becomes the point
		// count (0 here) and whose & becomes a newline, a label, and a URL.
		serve("true|您的积分为[积分]&请先获取|万普|http://127.0.0.1/tbk");
		MainActivity main = launch();
		String page = shadowOf((WebView) main.localWebView).getLastLoadedUrl();
		assertTrue(page, page.startsWith(app.getString(R.string.tjurl) + "?type=sdk&name=电子书"));
		touch(main);
		assertEquals("您的积分为0\n请先获取", shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("积分墙", ShadowToast.getTextOfLatestToast());

		// A bare true carries no message, so the dialog falls back to its built-in text, which
		// names 100 points.
		serve("true");
		touch(launch());
		assertEquals("您的积分为:0\n激活应用需要100积分即可永久免费使用所有功能",
				shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void trueWithEnoughPointsOpensTheChapterList() throws Exception {
		// Sets the points singleton's private field to 100 by reflection, the amount the fallback
		// text asks for; the finally block puts it back to 0 so later tests start with no points.
		Field points = AppConnect.class.getDeclaredField("points");
		points.setAccessible(true);
		points.setInt(AppConnect.getInstance(app), 100);
		try {
			serve("true|消息|淘宝|http://127.0.0.1/tbk");
			MainActivity main = launch();
			touch(main);
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("http://127.0.0.1/tbk", next.getStringExtra("TaobaokeUrl"));
			assertTrue(next.getBooleanExtra("isYinggaojifenqiang", false));
			assertTrue(next.getBooleanExtra("IsOpenSwitch", false));
			assertTrue(main.isFinishing());
		} finally {
			points.setInt(AppConnect.getInstance(app), 0);
		}
	}

	@Test
	public void falseOpensTheChapterListAtOnce() throws Exception {
		// With false no touch is needed: the chapter list starts as soon as the answer is handled,
		// with IsOpenSwitch false.
		serve("false");
		MainActivity main = launch();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(false, next.getBooleanExtra("IsOpenSwitch", true));
		assertTrue(main.isFinishing());
	}

	@Test
	public void noServerShowsDialogTwoWhichAsksAgainOrCloses() throws Exception {
		// No server is running yet, so the request fails and the no-network dialog shows. Starting
		// the server before the positive click lets the retry succeed.
		MainActivity main = launch();
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("检测到当前无网络"));
		serve("false");
		click(AlertDialog.BUTTON_POSITIVE);
		Intent next = null;
		// The retry completes asynchronously, so this polls for the started activity the same way
		// launch does.
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// With the server stopped again, the second launch fails too, and the negative button must
		// close the activity.
		stopServer();
		main = launch();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}
}
