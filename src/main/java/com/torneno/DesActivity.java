/*
 * Shows one chapter in a WebView inside a JhorseScrollView and tracks the reading position as a
 * vertical scroll offset in progressTxt. The chapter, title, URL and start offset come from intent
 * extras; three seconds after creation a handler measures the chapter's scroll range and restores
 * the offset. That range is cached in mMaxScrollRange, reset to 0 on a chapter change, and is the
 * denominator of every percentage shown in et_readprogress. The options menu steps chapters
 * through IndexActivity's Title and Url lists, starts timed auto-scrolling, opens a jump dialog
 * and saves bookmarks into DateHelper slots, while gestures update the percentage and open the
 * menu.
 */
package com.torneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import elraro.tool.DateHelper;

import view.JhorseScrollView;

/**
 * 小说正文显示在此界面
 */
public class DesActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
													 SeekBar.OnSeekBarChangeListener {
	
	
	JhorseScrollView mMainView;				//自定义ScrollView容器
	private GestureDetector gestureDetector;//手势监听类
	
    // 大文本显示控件
    WebView webview;
    Boolean IsOpenSwitch = false;
	LinearLayout mainLayout;
	
	//书签部分
	DateHelper saveTools;					//用来存取书签
	/**
	 * Built by getMarkName from the title, percentage and time, and saved as the bookmark label.
	 */
	private String sMarkStr;		        //书签的内容:当前名字+百分比+时间
	/**
	 * One more than the slot index last written by saveMark; it is stored under "markId", which
	 * BookMarkAct reads as the bookmark count.
	 */
	public  int markId;						//书签的记号
	int markBar;							//书签内容显示当前任务百分比进度	
	int flagMark;
	
	// 菜单栏
	Button backbutton;
    TextView txttitle;
    TextView et_readprogress; // 显示小说所读进度的比率
    /**
     * Index into IndexActivity's Title and Url lists; it starts from the "markId" extra and
     * defaults to -1.
     */
    int chapterIndex;						// 当前小说读到第几章   
	
	String[] readTxt;

	/**
	 * Scroll offset in pixels; this is the value saved with a bookmark and restored from the
	 * "progress" extra.
	 */
	int progressTxt;						//当前阅读位置(滚动距离)
	int touchBar;
	int scrollY;
	SeekBar seek;
	

	String url = "";						// 当前DesActivity中显示内容的URL
	String title = "";		                // 当前显示的章节名字

	/**
	 * 0 means not yet measured, so doAuto, doJump and onScroll measure it when they find 0.
	 */
	private int mMaxScrollRange = 0;		//当前章节的长度最大值
	/**
	 * Kept so updateMenu can retitle the auto-read item; it is set when that item is selected.
	 */
	private MenuItem mMenuItem = null;		//自动阅读的菜单项
	private Handler mMsgHandler = null;		//将定时消息交回主线程处理
	private AlertDialog mQuitDlg = null;	
	private RadioGroup mRgSet = null;		//用于夜间或者日间模式
	private RadioGroup mRgpSel = null;		//阅读界面的三个按钮
	private Dialog mSkinDlg = null;
	
	private Timer mTimer = null;
		
	String txt = null;						//一章显示出来的文本
	
	int txtPro = 0;							//一章显示进度的百分比
	
	Handler h_setProgress;					//用于设置当前显示进度条的百分比并且在上面显示出百分比

	RadioButton mBtnMid;					
	RadioButton mBtnTop;
	RadioButton mBtnBottom;
	
	RadioButton mBtnSetDaytime;				//日间模式
	RadioButton mBtnSetNighttime;			//夜间模式
	
	Dialog mJumpDlg;						//阅读界面三个按钮的对话框
	SeekBar mBarProgress;					//跳转对话框中设置中间位置的进度条
	Button mBtnDiscard;						//跳转对话框中的'放弃'按钮
	Button mBtnOk;							//跳转对话框中的确定按钮
	Button mBtnSkinOk;						//日间和夜间模式中的确定按钮
	Button mBtnSkinDiscard;					//日间和夜间窗口的放弃按钮


	Boolean mIsAuto = false;				//是否处于自动阅读
	
	int sumChapters;						//每卷的章节数
	
	String txtMark = "";					//书签内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去处标题部分

		setContentView(R.layout.des);
		
		saveTools  = new DateHelper(this);	
		webview = (WebView)findViewById(R.id.webview); // 小说内容

		mainLayout = (LinearLayout)findViewById(R.id.MainLl);
 
		// The detector is handed to JhorseScrollView through setGestureDetector, which routes
		// gestures to CommonGestureListener.
		gestureDetector = new GestureDetector(new CommonGestureListener());
		mMainView = (JhorseScrollView)findViewById(R.id.j_ScrollView);
		mMainView.setSmoothScrollingEnabled(true);
		mMainView.setGestureDetector(gestureDetector);
		mMainView.setLongClickable(true);

		
		backbutton = (Button) findViewById(R.id.title_button_back);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// 初始化菜单
		webview.getSettings().setJavaScriptEnabled(true);
        txttitle = (TextView) findViewById(R.id.title_name);
        et_readprogress =  (TextView) findViewById(R.id.tv_readprogress);

		IsOpenSwitch =  this.getIntent().getBooleanExtra("IsOpenSwitch", false);
		chapterIndex = this.getIntent().getIntExtra("markId", -1);
        progressTxt = this.getIntent().getIntExtra("progress", 0); 
        title = this.getIntent().getStringExtra("title");
		
        txttitle.setText(title);
        String tmpurl = this.getIntent().getStringExtra("URL");
        if(tmpurl.indexOf("file:")!=-1)
        {
        	url = tmpurl;
        }
        else
        {
        	url = "file:///android_asset/" + tmpurl;
        }
        
        webview.loadUrl(url);
        
		// 设置消息处理函数，用于处理消息返回主线程操作
		mMsgHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 2010 is the auto-read tick posted by the TimerTask in doAuto.
				if(msg.what == 2010)
				{
					doAutoScroll();
				}
			}
		};
		
		// Runs once, 3 s after onCreate through SetContentIni, so the range is measured after that
		// delay rather than at once; for example, a restored offset of 450 in a range of 900 shows
		// 50%.
		h_setProgress = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				mMaxScrollRange = getMaxScrollRange();
				
				if(mMaxScrollRange==0){ //章节一片空白(该空白章节)
					et_readprogress.setText("100%"); //为了防止分母为0
				}else{
					txtPro = progressTxt*100/mMaxScrollRange;
					et_readprogress.setText(txtPro+"%");
				}
				
				// Scrolling comes last because getMaxScrollRange leaves the view at the top.
				mMainView.scrollTo(0, progressTxt);
			}
		};
		SetContentIni();
	}
	
	private void SetContentIni()
	{
		h_setProgress.sendEmptyMessageDelayed(0, 3000);	
	}
	
	/*
	 * 获得一章最大的长度的进度条
	 */
	private int getMaxScrollRange()
	{
		// Hidden while it jumps to the bottom and back; the view always ends at the top, so
		// callers must scroll back to progressTxt afterwards.
		mMainView.setVisibility(View.INVISIBLE);	//获取过程中不显示
		
		mMainView.fullScroll(ScrollView.FOCUS_DOWN);
		mMainView.getScrollY();	

		mMainView.fullScroll(ScrollView.FOCUS_UP);
		mMainView.getScrollY();	

		mMainView.fullScroll(ScrollView.FOCUS_DOWN);
		// The scrollY at the bottom is the largest reachable offset; a chapter no taller than the
		// view gives 0.
		int maxRange = mMainView.getScrollY();

		mMainView.fullScroll(ScrollView.FOCUS_UP);
		
		mMainView.setVisibility(View.VISIBLE);

		return maxRange;
	}	
	
	// 当菜单按钮被按下的时候调用此方法
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.options_menu, menu);
		return super.onCreateOptionsMenu(menu);    
	}

	// 为选项赋值事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    // 点击"上一章"
	        case R.id.MI_CHAPBACK:
	        	doChapBack();
	            break;
	        // 点击"下一章"
		    case R.id.MI_CHAPNEXT:
		    	doChapNext();
	            break;
	        // 点击"自动阅读"
		    case R.id.MI_AUTO:
		    	mMenuItem = item;
		    	if (mIsAuto) {
		    		stopAuto();
		    	} else {
		    		doAuto();
		    	}
	            break;
	        // 选中"跳转",弹出对话框进行选择
		    case R.id.MI_JUMP:
		    	_doJump();
	            break;
	        // 点击"添加书签"
		    case R.id.MI_SAVEMARK:
		    	saveMark();
		    	break;
		    // 点击"设置皮肤"
		    case R.id.MI_SETSKIN:
		    	setSkin();
		    	break;
	        default:
	            break;
	     }
	    return super.onOptionsItemSelected(item);
	}

	/*
	 * 返回上一章节
	 */
	private void doChapBack()
	{
		if (chapterIndex > 0) {
			chapterIndex--;
			// Resetting the range makes the next user measure it again for the new chapter, which
			// is read from its start.
			mMaxScrollRange = 0;
			progressTxt = 0;
			title = IndexActivity.Title.get(chapterIndex);
			txttitle.setText(title);
			
			url = IndexActivity.Url.get(chapterIndex);
			// Chapter URLs from IndexActivity are always prefixed as asset paths, unlike the
			// intent URL in onCreate.
			webview.loadUrl("file:///android_asset/" + url); 
		} else {
			displayToast("已是第一章节");
		}

	}
	/*
	 * 返回下一章节
	 */
	private void doChapNext()
	{
		// The last valid index is Url.size()-1, so stepping stops there with a toast.
		if (chapterIndex < IndexActivity.Url.size()-1) {
			chapterIndex++;
			mMaxScrollRange = 0;
			progressTxt = 0;
			title = IndexActivity.Title.get(chapterIndex);
			txttitle.setText(title);

			url = IndexActivity.Url.get(chapterIndex);
			webview.loadUrl("file:///android_asset/" + url); 
		} else {
			displayToast("已是最后章节");	
		}
	}
	
	/*
	 * 完成自动翻页功能
	 */
	private void doAuto()
	{
		mIsAuto = true;
		
		updateMenu();
		
		if (mMaxScrollRange == 0) {
			mMaxScrollRange = getMaxScrollRange();	// 获取最大滚动距离
		}

		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mMsgHandler.sendEmptyMessage(2010);
			}
		};
		// Ticks every 500 ms, starting immediately; the TimerTask runs on the Timer's own thread,
		// so it only posts message 2010 and the scrolling happens on the main thread in
		// mMsgHandler.
		mTimer.scheduleAtFixedRate(timerTask, 0, 500);
	}
	
	/*
	 * 实现手动和自动阅读状态的切换
	 */
	private void updateMenu() {
		if (mIsAuto) {
			mMenuItem.setTitle("手动阅读");
		} else {
			mMenuItem.setTitle("自动阅读");
		}
	}
	
	/*
	 * 停止自动阅读
	 */
	private void stopAuto() {
		// Ensures cancel and purge always have an object; the field is then nulled, so the next
		// doAuto creates a fresh Timer, since a cancelled Timer cannot be scheduled again.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
		mIsAuto = false;
		
		updateMenu();
	}	
	
	/*
	 * 调节自动阅读过程中的状态(每次500ms)
	 */
	private void doAutoScroll() 
	{	
		// Advances 3 px per tick, so an offset of 150 in a range of 600 shows 25%. Once the offset
		// reaches the range it is pinned there and auto mode stops; with a range of 0 and a
		// non-negative offset this else branch is taken straight away, so the division never runs.
		if (progressTxt < mMaxScrollRange) {
			progressTxt = progressTxt + 3;
			mMainView.scrollTo(0, progressTxt);
			txtPro = progressTxt*100/mMaxScrollRange;
			et_readprogress.setText(txtPro+"%");
		} else {
			progressTxt = mMaxScrollRange;
			stopAuto();
		}
	}	
	
	/*
	 * 进行跳转按钮中事件的调用
	 */
	private void _doJump() {
		showDialog(4);
	}
	
	/*
	 * 设置皮肤按钮事件的调用
	 */
	private void setSkin() 
	{
		showDialog(2);	//调用onCreateDialog
	}
    
	// 根据id创建对应的对话框
	@Override
	protected Dialog onCreateDialog(int id)
	{		
		Dialog dlg = null;
		// Activity calls this once per id and reuses the dialog, so the jump dialog (4), the skin
		// dialog (2) and their view fields are built on first use.
		switch (id) {
		case 2:
			dlg = initSkinDlg();
			break;
		case 4: 
			dlg = initJumpDlg();
			break;
		default: 
			break;
		}
		return dlg;
	}

	
	
	
	/*
	 * 进行阅读模式界面的加载，主要是分为（Top（回到首界面），Middle（跳到中间）以及Bottom（到结尾））三个按钮
	 * 并且在最上面显示了一个进度条的位置
	 */
	private Dialog initJumpDlg() 
	{
		mJumpDlg = new Dialog(this);
		LayoutInflater factory = mJumpDlg.getLayoutInflater(); 
		View view = factory.inflate(R.layout.jump_view, null);
		mJumpDlg.setContentView(view);
		mJumpDlg.setTitle("阅读进度设置");
		
		mRgpSel = (RadioGroup)view.findViewById(R.id.RGP_SEL);
		mBtnMid = (RadioButton)view.findViewById(R.id.BTN_MID);
		mBtnTop = (RadioButton)view.findViewById(R.id.BTN_BEG);	
		mBtnBottom = (RadioButton)view.findViewById(R.id.BTN_END);	
		
		mBarProgress = (SeekBar)view.findViewById(R.id.BAR_PROGRESS);		
		
		mBtnDiscard = (Button)view.findViewById(R.id.BTN_DISCARD);		
		mBtnOk = (Button)view.findViewById(R.id.BTN_OK);		
		
		// The activity listens to both; onCheckedChanged does nothing, and onProgressChanged
		// labels the middle button with the bar's percent.
		mRgpSel.setOnCheckedChangeListener(this);
		mBarProgress.setOnSeekBarChangeListener(this);
		
		mBtnDiscard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dismissDialog(4);
			}
		});

		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				doJump();
			}
		});
		
		return mJumpDlg;
	}
	
	/*
	 * 设置夜间模式
	 */
	private Dialog initSkinDlg() 
	{
		mSkinDlg = new Dialog(this);
		
		LayoutInflater factory = mSkinDlg.getLayoutInflater(); 
		View view = factory.inflate(R.layout.setmodel_view, null);
		mSkinDlg.setContentView(view);
		mSkinDlg.setTitle("阅读背景设置");
		
		mRgSet = (RadioGroup)view.findViewById(R.id.RGP_SET);
		mBtnSetDaytime = (RadioButton)view.findViewById(R.id.BTN_STYLE1);
		mBtnSetNighttime = (RadioButton)view.findViewById(R.id.BTN_STYLE2);
		
		mBtnSkinDiscard = (Button)view.findViewById(R.id.BTN_SET_DISCARD);		
		mBtnSkinOk = (Button)view.findViewById(R.id.BTN_SET_OK);		
		
		mRgSet.setOnCheckedChangeListener(this);
		
		mBtnSkinDiscard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dismissDialog(2);
			}
		});
		
		mBtnSkinOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				saveSkin();
			}
		});
		
		return mSkinDlg;		
	}
	
	/*
	 *保存皮肤 
	 */
	private void saveSkin() 
	{
		int id = mRgSet.getCheckedRadioButtonId();
		switch (id) {
		// 选中了默认的设置
		case R.id.BTN_STYLE1:
			mainLayout.setBackgroundResource(R.drawable.bg_classical);
			break;
		// 选中了另一种设置
		case R.id.BTN_STYLE2:
			mainLayout.setBackgroundResource(R.drawable.bg_night);
			break;
		}
		
		dismissDialog(2);
	}
	
	/*
	 * 进行跳转功能的实施（根据选择的按钮）
	 */
	private void doJump() {		
		// 获取最大滚动距离
		if (mMaxScrollRange == 0) {
			mMaxScrollRange = getMaxScrollRange();
		}
		
		// If no button is checked, no case matches and progressTxt keeps its current value.
		int id = mRgpSel.getCheckedRadioButtonId(); //每个radius button都有对应的ID

		switch (id) {
		case R.id.BTN_BEG:
			{
				mMainView.fullScroll(ScrollView.FOCUS_UP);
				progressTxt = 0;  
			}
			break;
		case R.id.BTN_MID:
			{
				// Integer arithmetic, multiplying before dividing: a range of 600 with the bar at
				// 50 gives 300.
				progressTxt = mMaxScrollRange * mBarProgress.getProgress()/100;  // 按进度条比例定位
			}
			break;
		case R.id.BTN_END:
			{
				mMainView.fullScroll(ScrollView.FOCUS_DOWN);
				progressTxt = mMaxScrollRange;
			}
			break;
		}
		if(mMaxScrollRange==0){ //章节一片空白(该空白章节)
			txtPro = 100;
		}else{
			// Adds 1 and caps at 100: an offset of 300 in 600 shows 51%, and the end case yields
			// 101 before the cap.
			txtPro = 100*progressTxt/mMaxScrollRange+1;
			if(txtPro>100){
				txtPro = 100;
			}
		}
		
		// 改变进度显示
		et_readprogress.setText(txtPro+"%");
		// The explicit scroll also restores the position after getMaxScrollRange has returned the
		// view to the top.
		mMainView.scrollTo(0, progressTxt);

		dismissDialog(4);
	}
	
	/*
	 * 存储书签
	 */
	private void saveMark() 
	{
		
		txtMark = getMarkName();
		
		if(txtMark == null || txtMark.trim() =="" )
		{
			displayToast("书签名字不能为空");
			return;
		}
		else
		{
			// Scans the slots in order and fills the first whose chapter key reads -1, meaning
			// unset. Title, URL, chapter, offset and label go under that slot's key names, and
			// markId becomes slot+1, so a first free slot of 2 gives 3. If every slot is taken,
			// nothing is written and no toast appears.
			for(int i=0;i<IndexActivity.MarkString.size();i++)
			{
				String markIndex = IndexActivity.Markindex.get(i);
				if(saveTools.readInt(markIndex, -1)== -1)
				{	
					saveTools.saveString(IndexActivity.MarkTitle.get(i), txttitle.getText().toString());
					saveTools.saveString(IndexActivity.MarkUrl.get(i), url); 

					saveTools.saveInt(IndexActivity.Markindex.get(i), chapterIndex);
					markId = i+1;
					
 		    	    saveTools.saveInt("markId", markId);
		    	    saveTools.saveInt(IndexActivity.MarkProgress.get(i), progressTxt);

					saveTools.saveString(IndexActivity.MarkString.get(i), txtMark);
					displayToast("书签保存成功");
					
					return;
				}
			}	
		}
	}
	
	/*
	 * 获取每一个书签的名字
	 */
	public String getMarkName() {
		Time t=new Time();
		t.setToNow();  
		
		// Time.month counts from 0, hence the +1.
		int month	= t.month+1;
		int day		= t.monthDay;
		int hour	= t.hour;
		int minute	= t.minute;
		int sec		= t.second;
		String S_time = month + "月" 
						 +  day+ "日" 
						 + hour + "时" 
						 + minute+ "分" 
						 + sec  + "秒";

		if (getMaxScrollRange() == 0) {		//计算阅读进度
			markBar = 100;
		} else {
			// The range is measured again here: an offset of 300 in 600 gives [50%], and an empty
			// chapter counts as 100%.
			markBar = progressTxt * 100 / getMaxScrollRange();
		}
		mMainView.scrollTo(0, progressTxt);	// 测量后回到阅读位置
		
		sMarkStr = txttitle.getText().toString() + "[" + markBar + "%]" + "\n" + "(" + S_time + ")";
		return sMarkStr;
	}
	
	/*
	 * 弹出提示信息
	 */
	public void displayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	/*
	 * 实现手势操作功能。
	 */
	public class CommonGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			// Each scroll gesture reads the live offset from the view; after a chapter change the
			// range is measured on the first scroll.
			progressTxt = mMainView.getScrollY(); 
			
			if(mMaxScrollRange == 0){
				mMaxScrollRange = getMaxScrollRange();
				mMainView.scrollTo(0, progressTxt);	// 测量后回到阅读位置
				if(mMaxScrollRange==0){ //章节内容为空
					et_readprogress.setText("100%");
				}else{
					txtPro = progressTxt*100/mMaxScrollRange;
					et_readprogress.setText(txtPro+"%"); // 设置进度百分比
				}
			}else{
				txtPro = progressTxt*100/mMaxScrollRange;
				et_readprogress.setText(txtPro+"%"); // 设置进度百分比
			}
			
			// Reaching 100% opens the options menu, where the next-chapter item is available.
			if(txtPro==100)
			{
				// 调用菜单
				openOptionsMenu();				
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * A long press opens the same menu at any position.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			// 调用菜单
			openOptionsMenu();
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
	}

	// 界面销毁时停止自动阅读的定时器
	@Override
	protected void onDestroy() {
		if (mIsAuto) {
			stopAuto();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Shows the chosen percentage on the middle button; doJump reads the bar's value only when
		// OK is pressed.
		mBtnMid.setText(progress+"%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
