/*
 * Lists the apps of one category inside the slide menu. It holds Utility's full name and icon
 * lists together with the app indexes that belong to the category. getView maps each row back to a
 * global app index in reverse order before binding the name and icon.
 */
package com.quanolix.moreapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanolix.R;

import java.util.ArrayList;

public class SlideMenuListAdapter extends BaseAdapter {
	private final String TAG = this.getClass().getName();

	private Context context;
	private ArrayList<String> arrayList;
	private ArrayList<Bitmap> imageIcon;
	private LayoutInflater inflater;
	private ArrayList<Integer> mAppIndex;
	/**
	 * Number of apps in this category, fixed at construction; getCount returns it, whatever the
	 * size of the full name list.
	 */
	private int mLength;

	public SlideMenuListAdapter(Context context, ArrayList<String> arrayList,
			ArrayList<Bitmap> imageIcon, ArrayList<Integer> mAppIndex,
			int catIndex) {
		this.context = context;
		this.arrayList = arrayList;
		this.mAppIndex = mAppIndex;
		this.imageIcon = imageIcon;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLength = this.mAppIndex.size();
	}

	@Override
	public int getCount() {
		return mLength;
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
		TextView app_name;
		ImageView images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reused views carry their holder in the tag; new ones are inflated without a parent and
		// tagged.
		ViewHolder holder = null;

		try {
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.list_view_slidemenu, null);
				holder.images = (ImageView) view.findViewById(R.id.image);
				holder.app_name = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			}
			// Converts the row number to a global app index, last matching app first: with
			// mAppIndex [2, 5, 9], row 0 shows app 9 and row 2 shows app 2.
			position = mAppIndex.get(mLength - position - 1);
			holder.images.setPadding(20, 20, 0, 20);

			holder.app_name.setText((arrayList.get(position)));
			holder.images.setImageBitmap(imageIcon.get(position));

		} catch (Exception e) {
			// An index error is only logged and the view is returned with whatever it last showed.
			Log.e(TAG, "Exception" + e);
		}

		return view;
	}
}
