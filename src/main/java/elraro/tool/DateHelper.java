/*
 * Wraps one private SharedPreferences file named "textReader" with typed save and read helpers.
 * Each save opens its own editor and commits synchronously. Each read returns the caller's default
 * when the key is absent.
 */
package elraro.tool;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * 保存本地基本数据
 * 
 * 
 */
public class DateHelper {

	/**
	 * The field is public, so callers may also read or edit the preferences directly.
	 */
	public SharedPreferences sharepre;

	public DateHelper(Activity activity) {
		sharepre = activity
				.getSharedPreferences("textReader", Activity.MODE_PRIVATE);
	}

	public void saveInt(String name, int i) {
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putInt(name, i);
		// commit writes before returning, so a read right after sees the value; its boolean result
		// is ignored.
		editor.commit();
	}

	public void saveString(String name, String i) {
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putString(name, i);
		editor.commit();
	}

	public void saveBoolean(String name, boolean i) {
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putBoolean(name, i);
		editor.commit();
	}

	public void saveFloat(String name, float i) {
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putFloat(name, i);
		editor.commit();
	}


	
	public int readInt(String name,int defult) {
		return sharepre.getInt(name, defult);
	}
	
	
	public String readString(String name,String defult)
	{
		return sharepre.getString(name, defult);
	}
	/**
	 * The Boolean default is unboxed for getBoolean, so passing null throws NullPointerException.
	 */
	public Boolean readBoolean(String name,Boolean defult)
	{
		return sharepre.getBoolean(name,defult);
	}
	public float readFloat(String name,float defult)
	{
		return sharepre.getFloat(name,defult);
	}
	
	/**
	 * Removes every key in the file, not only keys this class wrote.
	 */
	public void clearAll()
	{
		SharedPreferences.Editor editor = sharepre.edit();
		editor.clear();
		editor.commit();
	}
}
