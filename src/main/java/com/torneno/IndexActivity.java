/*
 * Shows the book's chapter list, read from a catalog XML file named in preferences, and opens a
 * chapter reader when a row is tapped. onCreate reads the launch extras (the switch flag and a web
 * address) and wires up the list click and a web view. onResume rebuilds the public static
 * per-chapter lists that other screens read, then sets the list adapter. Back and Home go through
 * an exit dialog whose buttons depend on IsOpenSwitch. The options menu opens the bookmark screen
 * or an about dialog.
 */
package com.torneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tc.zydzxx.AppConnect;

import java.util.ArrayList;
import java.util.List;

import elraro.catalog.Catalog;
import elraro.catalog.CatalogAdapter;

public class IndexActivity extends Activity {
	ListView listview;
	public List<Catalog> catalogs;

	/**
	 * Rebuilt on every onResume with one entry per catalog entry, so index i in each list matches
	 * catalog entry i; they are static so other activities can read them without a reference to
	 * this one.
	 */
	public static List<String> MarkString;
	public static List<String> Markindex;
	public static List<String> MarkUrl;
	public static List<String> MarkTitle;
	public static List<String> Url;
	public static List<String> Title;
	public static List<String> MarkProgress;
	
	Dialog mAboutDlg;
	/**
	 * catalog file name
	 */
	String mCatalog;

	SharedPreferences mSettings;
	MyAdapter myAdapter;

	/**
	 * Taken from the launching intent; it picks the exit dialog text and button actions, and is
	 * forwarded to the reader and bookmark screens.
	 */
	Boolean IsOpenSwitch=false;	
	int listviewindex=0;
	/**
	 * Kept non-null so startsWith in the exit dialog cannot throw; it is loaded only when it
	 * begins with "http".
	 */
	private String TaobaokeUrl = "";
	Boolean isYinggaojifenqiang = true;
	/**
	 * preferences file name
	 */
	private String mConfig = "settings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		Intent getintent = this.getIntent();
		TaobaokeUrl = getintent.getStringExtra("TaobaokeUrl");
		// getStringExtra gives null when the caller sent no such extra.
		if (TaobaokeUrl == null) {
			TaobaokeUrl = "";
		}
		isYinggaojifenqiang = getintent.getBooleanExtra("isYinggaojifenqiang",
				false);

		IsOpenSwitch=getintent.getBooleanExtra("IsOpenSwitch", false);

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position doubles as markId, matching the same index in the static lists
				// built by initBookParts.
				listviewindex=position;//查看标签要用
				String urlString = catalogs.get(listviewindex).getFile()  ;
				Intent intent = new Intent(IndexActivity.this, DesActivity.class);
				intent.putExtra("markId", listviewindex);
				// Progress 0 opens the chapter from its start.
				intent.putExtra("progress", 0);
				intent.putExtra("IsOpenSwitch", IsOpenSwitch);
				intent.putExtra("title", catalogs.get(listviewindex).getName());
				intent.putExtra("URL", urlString);
				startActivity(intent);
			}
		});

		// Must be set up here, because the exit dialog callbacks load TaobaokeUrl into this view
		// before finishing.
		webview_taobao = (WebView) findViewById(R.id.webview_taobaoke);
		webview_taobao.getSettings().setJavaScriptEnabled(true); // 支持JavaScript
		webview_taobao.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webview_taobao.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

	}

	WebView webview_taobao;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes both keys, so the activity is not closed until the user confirms
		// in the dialog.
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    case KeyEvent.KEYCODE_HOME:
	    	// 监听到返回按钮点击事件
	    	showExitDialog();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	public void showExitDialog() {
		String showmsg="您确定要退出软件吗？";
		if(IsOpenSwitch){
			showmsg="是否查看更多精彩应用？";
		}
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("提示")
				.setMessage(showmsg)
				.setPositiveButton("是",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With the switch on, "yes" shows the AppConnect offers and the
								// activity stays open; otherwise it loads the web address (if any)
								// and finishes.
								if(IsOpenSwitch){
									AppConnect.getInstance(IndexActivity.this).showOffers(IndexActivity.this);
								}
								else{
									if (TaobaokeUrl.startsWith("http")) {
										webview_taobao.loadUrl(TaobaokeUrl);
									}
									IndexActivity.this.finish();
								}
								
							}

						})
				.setNegativeButton("否",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// "No" only acts when the switch is on, loading the web address
								// and finishing; with the switch off the dialog just closes.
								if(IsOpenSwitch){
									if (TaobaokeUrl.startsWith("http")) {
										webview_taobao.loadUrl(TaobaokeUrl);
									}
									IndexActivity.this.finish();
								}
							}
						}).show();
	}

	@Override
	protected void onResume() {
		if (mSettings == null) {
			// The preferences are fetched once and then reused on later resumes.
			mSettings = getSharedPreferences(mConfig, MODE_PRIVATE);
		}
		try {
			// Falls back to catalog.xml when no "Catalog" key is stored. Any exception from
			// parsing or list setup is discarded, so the resume still completes.
			mCatalog = mSettings.getString("Catalog", "catalog.xml");
			initBookParts();
		} catch (Exception e) {

		}
		super.onResume();
	}

	/**
	 * Replaces all seven static lists with new empty ones, parses the catalog, then adds 1-based
	 * keys per entry: for entry i=0 this gives "书签1", "chapter1", "url1", "title1", "progress1",
	 * plus the entry's file and name.
	 */
	private void initBookParts() {
		MarkString = new ArrayList<String>();
		Markindex = new ArrayList<String>();
		MarkUrl = new ArrayList<String>();
		MarkTitle = new ArrayList<String>();
		Url = new ArrayList<String>();
		Title = new ArrayList<String>();
		MarkProgress = new ArrayList<String>();

		catalogs = SaxBookParsers.parse(mCatalog,
				new Catalog(), this);
		// When parsing returns null the lists stay empty, and the adapter below still receives the
		// null list.
		if (catalogs != null) {
			for (int i = 0; i < catalogs.size(); i++) {
				MarkString.add("书签" + (i + 1));
				Markindex.add("chapter" + (i + 1));
				MarkUrl.add("url" + (i + 1));
				MarkTitle.add("title" + (i + 1));
				Url.add(catalogs.get(i).getFile());
				Title.add(catalogs.get(i).getName());
				MarkProgress.add("progress" + (i + 1));
			}
		}

		CatalogAdapter adapter = new CatalogAdapter(this, catalogs);

		listview.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();  
		inflater.inflate(R.menu.chapter_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {  
            case R.id.CH_MARKLIST:
            	openMark();
            	break;
            case R.id.CH_ABOUT:
                doAbout();  
                break;
        
        }  
		return super.onOptionsItemSelected(item);
	}
	private void doAbout(){
		// Id 0 is mapped to the about dialog in onCreateDialog; the platform builds it once and
		// reuses it on later calls.
		showDialog(0);
	}
	
	private Dialog initAboutDlg() {
		mAboutDlg = new Dialog(this);
		mAboutDlg.setContentView(R.layout.about_view);
		mAboutDlg.setTitle("关于电子书");	
		return mAboutDlg;
	}
	protected Dialog onCreateDialog(int id) {
		Dialog mDlg = null;	
		// Any id other than 0 yields null.
		switch (id) {
		case 0:
			mDlg = initAboutDlg();
			break;	
		}
		return mDlg;	
	}
	/**
	 * open book mark activity
	 */
	private void openMark() {
		Intent intent = new Intent(this, BookMarkAct.class);
		intent.putExtra("IsOpenSwitch", IsOpenSwitch);
		startActivity(intent);
	}

}
