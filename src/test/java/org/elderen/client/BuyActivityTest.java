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
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zhu.AppUpdate.ServiceVersion;

/** Job 13: the goods page, started by Android from its manifest entry with "goodurl". */
@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static BuyActivity open(String goodurl) {
		return Robolectric.buildActivity(BuyActivity.class, new Intent().putExtra("goodurl", goodurl)).setup().get();
	}

	@Test
	public void downloadLinkSavesTheApkAndAsksToInstallIt() throws Exception {
		byte[] apk = {'a', 'p', 'k', 1, 2, 3};
		AtomicInteger downloads = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/down", exchange -> {
			downloads.incrementAndGet();
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/down?SoftID=42&x=1";
			WebView page = open(url).findViewById(R.id.webview_buy);
			shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", apk.length);
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			Intent install = null;
			for (int i = 0; i < 500 && install == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				install = shadowOf(app).getNextStartedActivity();
			}
			File saved = new File(Environment.getExternalStorageDirectory(), "download/42.apk");
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			assertEquals("42.apk", ServiceVersion.NewAppName);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("file://" + saved.getAbsolutePath(), install.getData().toString());

			shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "", apk.length);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
			assertEquals(1, downloads.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void backKeyGoesBackInThePageHistoryThenCloses() {
		BuyActivity buy = open("http://127.0.0.1/goods?a=1%26b=2");
		WebView page = buy.findViewById(R.id.webview_buy);
		assertEquals("http://127.0.0.1/goods?a=1&b=2", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory(page.getUrl());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/item"));
		assertEquals("http://127.0.0.1/item", page.getUrl());
		shadowOf(page).pushEntryToHistory(page.getUrl());
		buy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://127.0.0.1/goods?a=1&b=2", page.getUrl());
		assertFalse(buy.isFinishing());
		buy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		buy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(buy.isFinishing());
	}
}
