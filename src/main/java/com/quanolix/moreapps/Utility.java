/*
 * Holds the shared app catalogue and builds the slide-menu sections from it. mAppsNames,
 * mAppsIcons, mAppsPackage and mAppsCateIndex are parallel lists indexed by app, and mCateInfo and
 * mCateNoOfApps hold one entry per category. listView inflates one section per category, each with
 * a list sized to its content and a "view all" button that starts MoreAppsActivity. Taps in either
 * place end in openPlayStore. The lists must be filled before getInstance is used by either
 * screen.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.BaseActivity;
import com.quanolix.MyFavoriteActivity;
import com.quanolix.R;
import com.quanolix.ShowInterstitialAds;

import java.util.ArrayList;

public class Utility {

	private static Utility instance;
	private final String TAG = this.getClass().getName();

	/**
	 * All four app lists must stay the same length and order, because one app index is used across
	 * them.
	 */
	public ArrayList<String> mAppsNames = new ArrayList<String>();
	public ArrayList<Bitmap> mAppsIcons = new ArrayList<Bitmap>();
	public ArrayList<String> mAppsPackage = new ArrayList<String>();
	public ArrayList<Integer> mAppsCateIndex = new ArrayList<Integer>();
	/**
	 * Each entry must contain "|"; the category title is the text before the first one.
	 */
	public ArrayList<String> mCateInfo = new ArrayList<String>();
	public ArrayList<Integer> mCateNoOfApps = new ArrayList<Integer>();
	public SlideMenuListAdapter adapter;
	/**
	 * Category whose taps subtract 2 instead of 1 from its app count; -1 matches no category.
	 */
	public int catTobelong = -1;

	/**
	 * Creates the single shared instance on first use.
	 */
	public static Utility getInstance() {
		if (instance == null) {
			instance = new Utility();
		}
		return instance;
	}

	/**
	 * Category positions are 0-based but mAppsCateIndex holds 1-based numbers, so position 0
	 * collects the indexes of apps tagged 1.
	 */
	public ArrayList<Integer> getAppIndexs(int pCateposition) {
		int size = mAppsCateIndex.size();
		ArrayList<Integer> addindex = new ArrayList<Integer>();

		for (int i = 0; i < size; i++) {

			if (mAppsCateIndex.get(i) == (pCateposition + 1)) {
				addindex.add(i);
			}
		}
		return addindex;
	}

	public void listView(final Activity activity,
			final BaseActivity baseActivity,
			final MyFavoriteActivity mFaActivity, LinearLayout linearLayout) {
		try {
			final int mLength = mCateInfo.size() - 1;
			// Categories are built last to first and appended, so the last category's section ends
			// up at the top of linearLayout.
			for (int i = mLength; i >= 0; i--) {

				LayoutInflater inflater = LayoutInflater
						.from((mFaActivity == null) ? baseActivity
								: mFaActivity);

				View myView = inflater.inflate(R.layout.more_apps_menu, null);

				// Child view ids encode the category: the section gets i + 10, the button i + 100
				// and the list i, so the click handlers can recover i later.
				myView.setId(i + 10);

				String mhead = mCateInfo.get(i);
				TextView catName = (TextView) myView.findViewById(R.id.catName);
				catName.setText(mhead.subSequence(0, mhead.indexOf("|")));

				ImageView viewAll = (ImageView) myView
						.findViewById(R.id.ViewAllApps);
				viewAll.setId(i + 100);

				viewAll.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						ShowInterstitialAds.getInstance().showInterstitial();
						Intent intent = new Intent(
								(mFaActivity == null) ? baseActivity
										: mFaActivity, MoreAppsActivity.class);
						// v.getId() % 100 recovers i from i + 100, which holds only while there
						// are fewer than 100 categories.
						intent.putExtra("Cateposition", (v.getId() % 100));
						String mhead = mCateInfo.get(v.getId() % 100);
						intent.putExtra("appCateName",
								mhead.subSequence(0, mhead.indexOf("|")));
						activity.startActivity(intent);
					}
				});

				ListView appsListView = (ListView) myView
						.findViewById(R.id.list_view);

				adapter = new SlideMenuListAdapter(
						(mFaActivity == null) ? baseActivity : mFaActivity,
						mAppsNames, mAppsIcons, getAppIndexs(i),
						mCateNoOfApps.get(i));
				appsListView.setId(i);

				appsListView.setAdapter(adapter);
				setListViewHeightBasedOnChildren(appsListView);
				appsListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							int reduceCatTobelong = 1;

							public void onItemClick(AdapterView<?> adapter,
									View view, int adposition, long id) {
								try {
									int catIndex = adapter.getId();

									if (catTobelong == catIndex) {
										reduceCatTobelong = 2;
									} else {
										reduceCatTobelong = 1;
									}

									// When mCateNoOfApps holds the category's app count n,
									// positionIndex - adposition = n - 1 - adposition, the same
									// reverse mapping that SlideMenuListAdapter uses; with n = 4,
									// row 0 opens the fourth matching app.
									int positionIndex = mCateNoOfApps.get(catIndex)
											- reduceCatTobelong;

									if (activity instanceof BaseActivity) {
										baseActivity.isSlideMenuOpen = false;
									} else if (mFaActivity != null) {
										mFaActivity.isSlideMenuOpen = false;
									}
									openPlayStore(
											mAppsPackage.get(getAppIndexs(catIndex)
													.get(positionIndex
															- adposition)),
											activity);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				linearLayout.addView(myView);
				// Pauses the calling thread 30 ms after each section; an interrupt drops into the
				// outer catch and the remaining categories are not added.
				Thread.sleep(30);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openPlayStore(String packageName, Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Uses the market: scheme, so only apps that handle it can open the link.
			intent.setData(Uri.parse("market://details?id=" + packageName));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes a list to the total height of all its rows so it shows every item when nested inside a
	 * scrolling parent.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		try {

			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
					View.MeasureSpec.UNSPECIFIED);
			int totalHeight = 0;
			View view = null;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// The previous row is passed back as convertView, so one view is rebound and
				// measured for each item.
				view = listAdapter.getView(i, view, listView);
				if (i == 0) {
					view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of rows: 3 rows of 60 px with a 2 px divider give
			// 184 px.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		} catch (Exception e) {
			Log.e(TAG, "setListViewHeightBasedOnChildren Exception" + e);

		}
	}
}
