/*
 * Holds one shared static field naming the APK being fetched.
 */
package zhu.AppUpdate;

public class ServiceVersion
{
	/**
	 * 正在下载或安装的apk文件名
	 */
	public static String NewAppName = "";
}
