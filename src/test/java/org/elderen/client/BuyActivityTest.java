/*
 * Robolectric tests of BuyActivity, which loads its goodurl extra into a WebView. Download links
 * go through the WebView's download listener. The tests serve bytes from a local HttpServer and
 * wait for the saved file and the ACTION_VIEW install intent. They also check that failed
 * downloads leave no file and close their progress dialog, and that the back key walks the page
 * history before finishing.
 */
package org.elderen.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.torneno.R;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zhu.AppUpdate.ServiceVersion;

/** The goods page, started by Android from its manifest entry with "goodurl". */
@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static BuyActivity open(String goodurl) {
		return Robolectric.buildActivity(BuyActivity.class, new Intent().putExtra("goodurl", goodurl)).setup().get();
	}

	/** Taps the download link and waits for the install intent that follows the download. */
	private Intent install(WebView page, String url) throws InterruptedException {
		// Fires the listener as a tap on an APK link would, then polls up to 500 × 20 ms, draining
		// the looper, until an activity start appears; the real sleeps let the download progress.
		shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
		Intent install = null;
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		return install;
	}

	/** Taps a download link that fails and waits for its progress dialog to close. */
	private static void fails(WebView page, String url) throws InterruptedException {
		shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "", 0);
		// The listener must already have shown a ProgressDialog; otherwise the cast fails.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	private static byte[] installed(Intent install) throws Exception {
		// Reads the file at the install intent's URI path, so the check covers exactly what the
		// install would open.
		return Files.readAllBytes(new File(install.getData().getPath()).toPath());
	}

	@Test
	public void downloadLinkSavesTheApkAndAsksToInstallIt() throws Exception {
		byte[] apk = {'a', 'p', 'k', 1, 2, 3};
		byte[] other = {'o', 't', 'h', 'e', 'r'};
		AtomicInteger downloads = new AtomicInteger();
		// Port 0 lets the system choose a free port, which getAddress later reports.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/down", exchange -> {
			downloads.incrementAndGet();
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.createContext("/other", exchange -> {
			exchange.sendResponseHeaders(200, other.length);
			exchange.getResponseBody().write(other);
			exchange.close();
		});
		server.createContext("/gone", exchange -> {
			// Answers 404 with a body, so the status alone must mark the download as failed.
			exchange.sendResponseHeaders(404, other.length);
			exchange.getResponseBody().write(other);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The saved name comes from the SoftID query value: SoftID=42 becomes download/42.apk
			// under external storage.
			String url = base + "/down?SoftID=42&x=1";
			WebView page = open(url).findViewById(R.id.webview_buy);
			File saved = new File(Environment.getExternalStorageDirectory(), "download/42.apk");
			// Binds and then closes a loopback socket to get a port with no listener, so the first
			// download is refused.
			ServerSocket down = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
			down.close();
			fails(page, "http://127.0.0.1:" + down.getLocalPort() + "/down?SoftID=42");
			assertFalse(saved.exists());
			fails(page, base + "/gone?SoftID=42");
			assertFalse(saved.exists());

			Intent install = install(page, url);
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// After the install intent, NewAppName holds the saved file name.
			assertEquals("42.apk", ServiceVersion.NewAppName);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("file://" + saved.getAbsolutePath(), install.getData().toString());

			// The same URL is fired again with a length equal to the saved file's size. The
			// install intent starts without waiting, and the server's counter stays at 1, so the
			// existing file is used rather than fetched again.
			shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "", apk.length);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
			assertEquals(1, downloads.get());

			// URLs without SoftID still download and install, each with its own bytes.
			assertArrayEquals(apk, installed(install(page, base + "/down")));
			assertArrayEquals(other, installed(install(page, base + "/other")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void backKeyGoesBackInThePageHistoryThenCloses() {
		// %26 in the extra is decoded to & before loading, as the next check expects.
		BuyActivity buy = open("http://127.0.0.1/goods?a=1%26b=2");
		WebView page = buy.findViewById(R.id.webview_buy);
		assertEquals("http://127.0.0.1/goods?a=1&b=2", shadowOf(page).getLastLoadedUrl());
		// History entries are pushed by hand for each page the test visits.
		shadowOf(page).pushEntryToHistory(page.getUrl());
		// The client's override loads the link in the same WebView and returns true.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/item"));
		assertEquals("http://127.0.0.1/item", page.getUrl());
		shadowOf(page).pushEntryToHistory(page.getUrl());
		// The first back press returns to the previous entry and keeps the activity open; once the
		// history is used up, a down and up pair of back events finishes it.
		buy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://127.0.0.1/goods?a=1&b=2", page.getUrl());
		assertFalse(buy.isFinishing());
		buy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		buy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(buy.isFinishing());
	}
}
