/*
 * Downloads an APK from a URL into the download folder on external storage and then asks the
 * system to install it. The context constructor builds a horizontal progress dialog, and
 * DownAppFile either installs an already present file at once or fetches it on a background thread
 * in 4096-byte chunks while adding up a percentage. Completion goes through HaveDown, which posts
 * InstallNewApk to the handler made in the constructor. The static IsCencel flag is set true after
 * an install request or a failed download.
 */
package zhu.AppUpdate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownApp
{
	Context context;
	ProgressDialog pBar;
	Handler handler;
	private String filename="";
	/**
	 * Static, so one value is shared by every instance; nothing here sets it back to false.
	 */
	public static Boolean IsCencel=false;
	public String DownUrl="";
	private String SDPATH = "";
	/**
	 * Running percentage built chunk by chunk, e.g. 4096 bytes of an 819200-byte file add 0.5.
	 */
	double progressRate;
	
	public DownApp(Context con, String file,String downurl,String ShowText){
		this.context = con;
		this.filename = file;
		ServiceVersion.NewAppName = file;
		// The handler is tied to the constructing thread's looper, and HaveDown posts the install
		// onto it.
		handler=new Handler();
		progressRate = 0.0;
		this.DownUrl=downurl;
		SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
		ShowProgressBar(ShowText);
	}
	/**
	 * Builds no dialog, so pBar stays null and DownAppFile must be called with false.
	 */
	public DownApp(String file,String downurl){
		this.filename = file;
		ServiceVersion.NewAppName = file;
		handler=new Handler();
		progressRate = 0.0;
		this.DownUrl=downurl;
		SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";	
	}
	
	/*
	 * 创建进度条
	 */
	private void ShowProgressBar(String ShowText)
	{
		pBar = new ProgressDialog(context);
		pBar.setTitle("提示");
		pBar.setMessage(ShowText);
		pBar.setCanceledOnTouchOutside(false);
		pBar.setOnKeyListener(new DialogInterface.OnKeyListener() {		
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, including Back, so the dialog cannot be
				// dismissed by keys.
				return true;
			}
		});		
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}
	
	/*
	 * 下载文件
	 */
	public void DownAppFile(final Boolean IsShowProgress)
	{
		//如果目标文件已经存在，则直接安装
		File Ffile = new File(SDPATH+"download/"+filename);
		// A file of the same name is installed as it is, with no download.
		if(Ffile.exists())
		{
				HaveDown();
		}
		else {
			if(IsShowProgress)
				pBar.show();
			//开启一个新的线程下载
			new Thread(){ 
				@Override
				public void run() {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(DownUrl);
					try {
						  File Dfile  = new File(SDPATH+"download/");
						  Dfile.mkdir();
						  File file  = new File(SDPATH + "download/" + filename);
						  if(!file.exists()) file.createNewFile();
						  
						  HttpResponse response = httpclient.execute(httpget);
						  // Any status other than 200 jumps to the catch block, which deletes the
						  // partial file.
						  if(response.getStatusLine().getStatusCode()!=200) throw new IOException(response.getStatusLine().toString());
						  HttpEntity entity = response.getEntity();
						  long length = entity.getContentLength();
						  if(IsShowProgress)
							  pBar.setMax(100);
						  InputStream is = entity.getContent();
						  FileOutputStream fileOutputStream = new FileOutputStream(SDPATH+"download/"+filename,false);					  
						  
						  byte[] buf = new byte[4096];
						  int ch = -1;
						  while ( (ch = is.read(buf,0,buf.length)) != -1) {
							  if(IsShowProgress)
							  {
								  final double c = 100.0*ch/length;
								   progressRate += c;
								   new Thread()
								   {
									   @Override
									   public void run() {
											// The accumulated double is cut down to a whole
											// percent against the maximum of 100.
											pBar.setProgress((int)progressRate);								   
									   }
								   }.start();
							  }
							  fileOutputStream.write(buf, 0, ch);
						  }
						  fileOutputStream.close();
						  is.close();
						if(IsShowProgress)
						       pBar.cancel();
						HaveDown();
					 }catch (Exception e) {
						// Removing the partial file keeps the existing-file shortcut from
						// installing it on a later call.
						new File(SDPATH + "download/" + filename).delete();	//未下载完的文件不留下
						if(IsShowProgress)
							pBar.cancel();
						IsCencel = true;
					} 
				} //end run
			}.start();		
		}
	}
	
	/*
	 * 已经下载完，处理服务后续动作
	 */
	public void HaveDown(){
		handler.post(new Runnable() {
			@Override
			public void run() {
					 InstallNewApk();	
			}
		});
	}
	
	/*
	 * 安装新版本
	 */
	public void InstallNewApk(){
		//发出安装新版本请求
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Points at the same path the download wrote to.
		intent.setDataAndType(Uri.parse("file://"+SDPATH+"download/"+filename), "application/vnd.android.package-archive");
		context.startActivity(intent); 
		IsCencel = true;	
	}
}
