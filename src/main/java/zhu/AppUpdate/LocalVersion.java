/*
 * Reads the version code and name of the fixed package "zhu.baidumusic" from the package manager.
 * getVersionCode stores both in static fields, which keep their defaults 1 and "1.0" if the
 * package is not found. getVersionName returns the name directly, or an empty string in that case.
 */
package zhu.AppUpdate;

import android.content.Context;
import android.content.pm.PackageManager;

public class LocalVersion
{
	public static int LocalVersionCode=1;
	private static final String AppPackname = "zhu.baidumusic";
	public static String LocalVersionName="1.0";
	
	public static void getVersionCode(Context context) {
        try {
        	LocalVersionCode=   context.getPackageManager().getPackageInfo(AppPackname, 0).versionCode;
        	LocalVersionName=   context.getPackageManager().getPackageInfo(AppPackname, 0).versionName;    
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	public static String getVersionName(Context context) {
        String verName="";
        try {
            verName=   context.getPackageManager().getPackageInfo(AppPackname, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
