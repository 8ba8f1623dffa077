/*
 * Lists the saved bookmarks and opens the chosen one in DesActivity. The stored int "markId" is
 * the bookmark count. For each index below it, addMarkStyle reads the label, title, URL, progress
 * and chapter through DateHelper, using the per-index key names held in IndexActivity's lists, and
 * keeps them in four parallel lists whose positions match the list rows. A tap forwards that row's
 * values as extras and closes this screen; with no bookmarks it shows a toast and closes at once.
 * The options menu asks for confirmation before handing the clear-out to DateHelper.
 */
package com.torneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elraro.tool.DateHelper;

/**
 * 书签列表界面
 */
public class BookMarkAct extends Activity {
	
	private ListView markListView;
	private static final int CLEAR_MARK = 1;
	int markbPart;
	int markbChapter;
	int markbmCurPos;
	int sumChapters;
	String markbMark; 
	String[] chapterName;
	Intent intent;
	/**
	 * Read from the launching intent and passed on unchanged to DesActivity when a bookmark is
	 * opened.
	 */
	Boolean IsOpenSwitch = false;
	
	/**
	 * Parallel lists filled by addMarkStyle; index i holds bookmark slot i, which is also the
	 * ListView position the click listener looks up.
	 */
	ArrayList<String> titleList;
	ArrayList<String> urlList;
	ArrayList<Integer> chapterList;
	ArrayList<Integer> progressList;
	
	DateHelper dataHelper;
	
	private AlertDialog clearMarkDlg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dataHelper = new DateHelper(this);	
		IsOpenSwitch =  this.getIntent().getBooleanExtra("IsOpenSwitch", false);
		
		setContentView(R.layout.mark);
		
		markListView = (ListView) findViewById(R.id.mark_listview);
		markListView.setDivider(null);	//去除条目的分割线
		
		addMarkStyle(markbMark,markbmCurPos);
	}
	
	/*
	 * 添加条目的样式，并添加监听事件
	 */
	private void addMarkStyle(String markName,float curPos)
	{
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		titleList   =   new ArrayList<String>();
		urlList     =   new ArrayList<String>();
		chapterList =  	new ArrayList<Integer>();
		progressList = 	new ArrayList<Integer>();
		
		// A stored count of 0, or no stored value, which reads as 0, means there are no bookmarks,
		// so the else branch closes the screen.
		if(dataHelper.readInt("markId", 0) != 0)
		{
			String[] from = {"title"};
			int[] to = {R.id.mark_txtview_title};
			
			dataHelper.readInt("markId", 0);
			
			// Runs for i from 0 to count-1, so a count of 3 reads slots 0, 1 and 2; missing
			// strings read as "0" and missing ints as -1.
			for(int i=0;i+1<=dataHelper.readInt("markId", 0);i++)
			{
				Map<String, String> items_item = new HashMap<String, String>();
				// Only the label reaches the adapter, where the "title" key is bound to
				// R.id.mark_txtview_title in each row.
				items_item.put("title", dataHelper.readString(IndexActivity.MarkString.get(i), "0"));
				
				titleList.add(dataHelper.readString(IndexActivity.MarkTitle.get(i), "0"));
				urlList.add(dataHelper.readString(IndexActivity.MarkUrl.get(i), "0"));
				progressList.add(dataHelper.readInt(IndexActivity.MarkProgress.get(i), -1));
				chapterList.add(dataHelper.readInt(IndexActivity.Markindex.get(i), -1));
				
				items.add(items_item);
			}
			
			SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.mark_style, from, to);
			markListView.setAdapter(adapter);
			markListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
						// Carries the extras DesActivity reads in onCreate: the chapter index goes
						// under "markId" and the saved scroll offset under "progress".
						Intent intent = new Intent();
						
						intent.putExtra("IsOpenSwitch", IsOpenSwitch);
						intent.putExtra("title", titleList.get(position));
						intent.putExtra("URL",urlList.get(position));

						intent.putExtra("markId", chapterList.get(position));		
						intent.putExtra("progress", progressList.get(position));

						intent.setClass(BookMarkAct.this, DesActivity.class);
						BookMarkAct.this.startActivity(intent);
						// Finishing here keeps the list off the back stack once the reader is
						// open.
						BookMarkAct.this.finish();
				}
			});	
		}
		else
		{
			displayToast("没有书签！请添加！");
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.mark_menu, menu);
		return super.onCreateOptionsMenu(menu);    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
	        // 点击"清空书签"
		    case R.id.MARK_CLEAR:
		    	// With a count of 0 a toast is shown and the screen finishes; otherwise dialog 0
		    	// asks for confirmation.
		    	if(dataHelper.readInt("markId", 0) == 0)
		    	{
		    		displayToast("没有书签！");
		    		setResult(RESULT_OK, intent);
		    		finish();
		    	}
		    	showClearMark();
	            break;
	        default:
	            break;
	     }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch(id)
		{
			// Id 0 is the confirmation requested by showClearMark; Activity keeps managed dialogs
			// after first creation, so initClearMarkDlg runs once per activity instance.
			case 0:
				dlg = initClearMarkDlg();
				break;
			default:
				break;
		}
		return dlg;
	}
	
	private Dialog initClearMarkDlg() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定清空书签记录?");
		// Not cancellable, so only the buttons close it; Cancel has no listener and just
		// dismisses.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				doClearMark();
			}
		});
		builder.setNegativeButton("取消", null);
		clearMarkDlg = builder.create();
		return clearMarkDlg;
	}
	
	
	/*
	 * 清空书签记录并关闭界面
	 */
	private void doClearMark()
	{
		// The confirm path wipes the stored bookmarks through DateHelper.clearAll, then returns
		// RESULT_OK and closes.
		dataHelper.clearAll();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void showClearMark() {
		this.showDialog(0);
	}

	public void displayToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	/*
	 * 打开书签的章节
	 */
	protected void openBContentFormMark(int nbPart, int nChapter, int nmCurPos) {
		Intent intent = new Intent(this, DesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("bPart", nbPart);
		bundle.putInt("bChapter", nChapter);
		bundle.putInt("bmCurPos", nmCurPos);
		bundle.putInt("sumChapters", sumChapters);
		bundle.putStringArray("chapName", chapterName);
		bundle.putInt("flagMark", 1);
		intent.putExtra("bInfo", bundle);
		startActivity(intent);
		finish();
	}

}
