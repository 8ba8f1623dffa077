/*
 * Adapts a string array into list rows, each inflated from the listitem layout with its string set
 * in biaoti. The ViewHolder stored as the view tag lets recycled rows skip the findViewById
 * lookup.
 */
package com.torneno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public MyAdapter(Context context, String[] s) {

		this.str = s;
		this.mInflater = LayoutInflater.from(context);
	}

	String[] str;

	public int getCount() {

		// The array must not be null, or the list's count call throws.
		return str.length;
	}

	public Object getItem(int position) {

		return str[position];
	}

	public long getItemId(int position) {

		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled view already carries its holder in its tag, so only new views are inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem, null);

			holder.biaoti = (TextView) convertView.findViewById(R.id.biaoti);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.biaoti.setText(str[position]);
		return convertView;

	}

	class ViewHolder {

		TextView biaoti;

	}

}
