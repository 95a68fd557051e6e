/*
 * Supplies a list with one row for each option string, paired with the icon resource at the same
 * index of a parallel array. getView inflates list_share_option only for a row it can't recycle,
 * keeps that row's two child views in a ViewHolder stored as the row's tag, and then fills them
 * for the position.
 */
package com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

/** The share list: one row for each share option, with its icon and its label. */
public class ListAdapter extends BaseAdapter {
	private final String TAG = this.getClass().getName();

	private ArrayList<String> arrayList;
	private int[] imageIcon;
	private LayoutInflater inflater;

	/**
	 * Both lists are read by the same position and getCount counts only the strings, so imageIcon
	 * needs at least as many entries as arrayList.
	 */
	public ListAdapter(Context context, ArrayList<String> arrayList, int[] imageIcon) {
		this.arrayList = arrayList;
		this.imageIcon = imageIcon;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Inner class to represent the view in the list */
	private static class ViewHolder {
		TextView option_name;
		ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;

		try {
			// A recycled row already carries its ViewHolder as tag, so findViewById runs only for
			// newly inflated rows.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.list_share_option, parent, false);
				holder.icon = (ImageView) view.findViewById(R.id.share_icon);
				holder.option_name = (TextView) view.findViewById(R.id.share_text);
				view.setTag(holder);
			}
			holder.option_name.setText(arrayList.get(position));
			holder.icon.setImageResource(imageIcon[position]);

		} catch (Exception e) {
			Log.e(TAG, "Exception" + e);
		}

		return view;
	}
}
