/*
 * Shows a full-screen WebView that opens the URL from the "goodurl" intent extra and keeps
 * followed links inside the same view. Any file download is handed to DownApp under a generated
 * .apk name. The back key walks the page history before it leaves the activity.
 */
package org.elderen.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torneno.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zhu.AppUpdate.DownApp;

public class BuyActivity extends Activity {

	/**
	 * Called when the activity is first created.
	 */
    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.buy);
		webview_buy = (WebView) findViewById(R.id.webview_buy);

		// Loading the link in this view and returning true keeps navigation out of an external
		// browser.
		webview_buy.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;
			}
			
		});
		
		webview_buy.setDownloadListener(new DownloadListener() {  
            
            public void onDownloadStart(String url, String userAgent,  
                    String contentDisposition, String mimetype,  
                    long contentLength) {  
            	
            	// The fallback name uses the URL's hash in hex, so the same URL always maps to the
            	// same file name.
            	String apkname="qsaddd"+Integer.toHexString(url.hashCode())+".apk";
            	// 从下载地址中取SoftID作为apk文件名，没有时按下载地址取名
            	Pattern p = Pattern.compile("(?<=SoftID=)\\d+");  

            	Matcher m = p.matcher(url);

            	if(m.find()){  
            		
            		// For a URL containing "SoftID=123&x=1", the lookbehind yields "123", giving
            		// "123.apk". Only the first match is used.
            		apkname=m.group()+".apk";
            	}
            	DownApp downapp=new DownApp(BuyActivity.this, apkname, url, "正在下载，请稍后。");
            	downapp.DownAppFile(true);
            }  
        });

		webview_buy.getSettings().setJavaScriptEnabled(true);
		
		webview_buy.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings localWebSettings = webview_buy.getSettings();
		//支持本地访问文件夹
		localWebSettings.setAllowFileAccess(true);
		localWebSettings.setBuiltInZoomControls(true);   
		url = getIntent().getStringExtra("goodurl");
		// Turns an escaped ampersand back into "&": "a=1%26b=2" becomes "a=1&b=2".
		url=url.replace("%26", "&");
		
		webview_buy.loadUrl(url);
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press with history goes back one page. Otherwise the
		// default handling closes the activity.
		if ((this.webview_buy.canGoBack()) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			this.webview_buy.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	WebView webview_buy;
	String url="";
}
