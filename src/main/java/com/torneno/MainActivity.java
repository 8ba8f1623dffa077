/*
 * Launch screen that decides whether and how to enter the chapter index. onCreate starts a push
 * service and the AppConnect SDK, asks it for the user's points, and runs r_getkaiguan on a thread
 * to fetch a remote switch text. h_getkaiguan then acts on the main thread: "true" shows a web
 * view layout and starts the myHandler sequence, "false" opens IndexActivity at once, and anything
 * else shows a no-network dialog with a retry. Once armed, the first touch either shows a points
 * dialog when nowScore is below defaultScore, or opens IndexActivity with the fetched settings.
 * Points arrive asynchronously through getUpdatePoints.
 */
package com.torneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tc.zydzxx.AppConnect;
import com.tc.zydzxx.UpdatePointsNotifier;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimerTask;

import org.elderen.client.ServiceManager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainActivity extends Activity implements UpdatePointsNotifier{
	AppConnect appConnect;
	RelativeLayout linearlayout;
	RelativeLayout layout_main;
	WebView localWebView;
	private Handler myHandler;
	private int myjinbi = 0;
	/**
	 * Currency label shown in the dialogs; the myHandler step for message 2 changes it.
	 */
	String unit="金币";
	
	/**
	 * Points threshold read from a string resource in onCreate; parseInt throws if that resource
	 * is not an integer.
	 */
	int defaultScore=0;
	int nowScore=0;
	String tongjiurl = "";
	String TaobaokeUrl = "";
	Boolean IsFirstTouch=false;
	Boolean isYinggaojifenqiang=false;
	/**
	 * Never scheduled on a Timer: myHandler calls run() directly, so it only posts message 2 with
	 * a 2000 ms delay.
	 */
	TimerTask t = new TimerTask() {
		public void run() {
			myHandler.sendEmptyMessageDelayed(2, 2000);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//android推送sdk
        ServiceManager serviceManager = new ServiceManager(this);
        serviceManager.setNotificationIcon(R.drawable.notification);
        serviceManager.startService();
		//万普sdk		
		appConnect=AppConnect.getInstance(getString(R.string.wanpuId), getString(R.string.wanpu_PID), this);
		appConnect.initPopAd(this);  
		//积分:是接口的方式，需要实现一个interface
		appConnect.getPoints(this);
		defaultScore=Integer.parseInt(getString(R.string.def_ault));	
		tongjiurl = getString(R.string.tjurl);

		// Message sequence: 0 loads a stats page and, via t, posts 2 after two seconds; 2 posts 1,
		// swaps in the background layout and arms the first-touch check; 1 loads tongjiurl with
		// the app name and the encoded tishimsg.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// localWebView is only assigned by h_getkaiguan's message 0, so any message
				// arriving before that is dropped.
				if(localWebView==null)return;
				if (msg.what == 0) {
					localWebView.loadUrl("http://stats.example/tongji/sdktj.htm?name="+getString(R.string.app_name)+"&author="+getString(R.string.authorname));
					t.run();
				} 
				else if (msg.what == 1) {
					localWebView.loadUrl(tongjiurl+"?type=sdk&name="+getString(R.string.app_name)+"&tip="+Uri.encode(tishimsg));
				}
				else if (msg.what == 2) {
					myHandler.sendEmptyMessage(1);
					setContentView(R.layout.beijing);
					IsFirstTouch=true;
					unit="积分";
					
				}
			}
		};
		// GetHtml blocks for up to its timeouts, so it runs off the main thread.
		new Thread(r_getkaiguan).start();
	}
	private String tishimsg="";
	/**
	 * Splits the response on "|". For example "true|tip&more|x" has three parts: tishimsg becomes
	 * "tip" and "more" on two lines, with any "[积分]" replaced by nowScore as it is at that moment,
	 * and isYinggaojifenqiang becomes true because part 2 lacks the marker text.
	 */
	Runnable r_getkaiguan=new Runnable(){
		@Override
		public void run() {
			tishimsg="";
			String codestr=GetHtml(getString(R.string.switchurl),"gb2312");
			// "true" is matched anywhere in the text and is checked before "false"; any other
			// reply, including an exception text from GetHtml, leads to message 2.
			if(codestr.indexOf("true")!=-1){
				String[] strcode=codestr.split("\\|");
				if(strcode.length==2){//	true	积分七折进行中	
					if(!strcode[1].trim().equals("")){
						tishimsg=strcode[1].trim().replace("[积分]", String.valueOf(nowScore)).replace("&", "\n");
					}
				}
				else if(strcode.length==3){//,true,buchang_jifen,zheng_jituan
					if(!strcode[1].trim().equals("")){
						tishimsg=strcode[1].trim().replace("[积分]", String.valueOf(nowScore)).replace("&", "\n");
					}		
					// The third field decides isYinggaojifenqiang: false when it contains the
					// marker text, true otherwise.
					if(strcode[2].indexOf("万普")!=-1){
						isYinggaojifenqiang=false;
					}
					else{
						isYinggaojifenqiang=true;
					}
				}
				else if(strcode.length==4){//,true,buchang_jifen,zheng_jituan,http://www.taobao.com
					if(!strcode[1].trim().equals("")){
						tishimsg=strcode[1].trim().replace("[积分]", String.valueOf(nowScore)).replace("&", "\n");
					}		
					if(strcode[2].indexOf("万普")!=-1){
						isYinggaojifenqiang=false;
					}
					else{
						isYinggaojifenqiang=true;
					}
					TaobaokeUrl=strcode[3];
				}
				h_getkaiguan.sendEmptyMessage(0);
				IsOpenSwitch=true;
			}
			else if(codestr.indexOf("false")!=-1){
				h_getkaiguan.sendEmptyMessage(1);
				IsOpenSwitch=false;
			}
			else{
				h_getkaiguan.sendEmptyMessage(2);
			}
		}	
	};
	private Boolean IsOpenSwitch=false;
	
	/**
	 * Created during field initialisation on the main thread, so its messages run there and can
	 * change the layout.
	 */
	Handler h_getkaiguan=new Handler(){
        public void handleMessage(Message msg) {
        	if(msg.what==0){
        		setContentView(R.layout.main);
        		appConnect.showPopAd(MainActivity.this);
        		localWebView = (WebView) findViewById(R.id.webview_main);
        		localWebView.getSettings().setJavaScriptEnabled(true); // 支持JavaScript	     
        		localWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        		WebSettings webSettings = localWebView.getSettings(); 
        		webSettings.setAllowFileAccess(true);        
        		webSettings.setBuiltInZoomControls(true); 
        		// Starts the myHandler sequence only after localWebView exists.
        		myHandler.sendEmptyMessage(0);        		
        	}
        	else if(msg.what==1){
        		Intent mainIntent = new Intent();
    			mainIntent.putExtra("IsOpenSwitch", IsOpenSwitch);
    			mainIntent.setClass(MainActivity.this, IndexActivity.class);
    			MainActivity.this.startActivity(mainIntent);
    			// Finishing keeps Back from returning to this screen.
    			MainActivity.this.finish();
        	}
        	else{
        		//本地没有网络
        		showDialog(2);
        	}
        }
    };
	@Override
	protected Dialog onCreateDialog(int id) {		
        AlertDialog.Builder dialog = null;
		switch (id) {	
		case 1:
			// With defaultScore 100 and nowScore 30, this reports 30 points and says 100 are
			// needed. A non-empty tishimsg replaces this text. Because showDialog creates each id
			// once, the text is fixed when the dialog is first built.
			String msgstr=String.format("您的%s为:%s\n激活应用需要"+defaultScore+"%s即可永久免费使用所有功能", unit,String.valueOf(nowScore),unit);
			if(tishimsg!="")msgstr=tishimsg;
			dialog=showMessageBox("友情提示",msgstr);
			break;
		case 2:
			dialog=new AlertDialog.Builder(this).setTitle("友情提示").setMessage(
					"检测到当前无网络\n本应用需要开启网络状态方可使用\n请检查再打开本应用").setNegativeButton(
					"取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IsFirstTouch=true;
							finish();
						}
					}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry reruns the whole switch fetch on a new thread.
							new Thread(r_getkaiguan).start();
						}
					});
			break;
		default:
				// An empty builder, so create() below always has a builder for unknown ids.
				dialog=new AlertDialog.Builder(this);			
		}
        Dialog dig=dialog.create();   //showmsg 里面创建的是AlertDialog.Builder
        // The user must pick a button, and each button handles IsFirstTouch.
        dig.setCanceledOnTouchOutside(false);	
        return dig;
	}
	

	/**
	 * Acts only on ACTION_DOWN while IsFirstTouch is armed, then disarms it, so one touch gives at
	 * most one dialog; the dialog's buttons re-arm it.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(IsFirstTouch){	
				// For example, with nowScore 30 and defaultScore 100 the dialog opens; at 100 or
				// more, IndexActivity starts with the settings fetched from the switch text.
				if(nowScore< defaultScore){
					showDialog(1);
				}
				else{					
					Intent mainIntent = new Intent();
					mainIntent.putExtra("isYinggaojifenqiang", isYinggaojifenqiang);
					mainIntent.putExtra("TaobaokeUrl", TaobaokeUrl);
					mainIntent.putExtra("IsOpenSwitch", IsOpenSwitch);
					mainIntent.setClass(this, IndexActivity.class);
					this.startActivity(mainIntent);
					this.finish();
				}				
				IsFirstTouch=false;
			}

		}
		// Always returns false, so the touch is never reported as consumed.
		return false;
	}
	
	 /**
	  * Uses 5-second connect and read timeouts and joins the body lines without line breaks. On
	  * failure it returns the exception's text instead of throwing, and it returns "" when the
	  * response has no body.
	  */
	 public String GetHtml(String url ,String charset){
	        try {
	                HttpClient client = new DefaultHttpClient();
	                HttpParams httpParams = client.getParams();
	                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
	                HttpConnectionParams.setSoTimeout(httpParams, 5000);
	                HttpResponse response = client.execute(new HttpGet(url));
	                HttpEntity httpentity = response.getEntity();
	                if (httpentity != null){
	                        InputStream in = httpentity.getContent();
	                        BufferedReader br  = new BufferedReader( new InputStreamReader( in , charset));
	                        StringBuilder sb = new StringBuilder();
	                        String line = null;
	                        while ((line = br.readLine()) != null) {
	                                sb.append(line);
	                        }
	                        return sb.toString();
	                }
	        }
	        catch(Exception e){
	                return e.toString();
	        }
	        return "";
	}

	public AlertDialog.Builder showMessageBox(String title, String msg) {  
        AlertDialog.Builder alertdialog = null;  
        try  
        {  
        	alertdialog = new AlertDialog.Builder(this);  
            // The positive button opens the AppConnect offers; both buttons re-arm the touch check
            // so the user can try again.
            alertdialog.setTitle(title).setMessage(msg).setPositiveButton("免费获取"+unit,  
                    new DialogInterface.OnClickListener() {  
  
                        public void onClick(DialogInterface dialog, int which) { 
                        	appConnect.showOffers(MainActivity.this);
                        	IsFirstTouch=true;
                        }  
                    }).setNegativeButton("取消",  
                    new DialogInterface.OnClickListener() {  
                        public void onClick(DialogInterface dialog, int which) { 
                        	IsFirstTouch=true;
                        }  
                    });  
  
        } catch (Exception e) {  
        	IsFirstTouch=true;
            alertdialog = null;  
        }  
  
        return alertdialog;  
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void getUpdatePoints(String currencyName, int points) {
		// Called by the SDK; it only stores the total, which the next touch and dialog compare
		// against defaultScore.
		nowScore=points;
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

}
