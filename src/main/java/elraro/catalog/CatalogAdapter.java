/*
 * Turns a chapter list into an array of chapter names, in list order, and hands it to MyAdapter.
 */
package elraro.catalog;

import android.content.Context;

import com.torneno.MyAdapter;

import java.util.List;

/**
 * 章节列表：按章节名列出的MyAdapter
 */
public class CatalogAdapter extends MyAdapter {

	public CatalogAdapter(Context context, List<Catalog> catalogs) {
		super(context, names(catalogs));
	}

	private static String[] names(List<Catalog> catalogs) {
		String[] names = new String[catalogs.size()];
		for (int i = 0; i < names.length; i++) {
			// Index i holds catalogs.get(i)'s name, so a row position maps back to its chapter.
			names[i] = catalogs.get(i).getName();
		}
		return names;
	}
}
