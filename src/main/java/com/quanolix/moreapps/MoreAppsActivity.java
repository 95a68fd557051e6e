/*
 * Shows every app of one category in a list and opens its store page on tap, with a banner ad
 * below. onCreate reads the category position and name from the launching Intent and asks the
 * shared Utility for that category's app indexes. It fills the list in reverse order from
 * Utility's parallel name and icon lists. onResume builds the ad the first time and resumes it
 * after that; onPause and onDestroy pass the lifecycle on to it.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {

	private final String TAG = this.getClass().getName();
	private AdView adView;
	private Utility mUtility;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appslistview);

		ListView listView = (ListView) findViewById(R.id.card_listView);
		TextView mAppCateNameTextView = (TextView) findViewById(R.id.appCateName);

		try {
			// The empty header view shifts every click position up by one, which the click
			// handler's index arithmetic relies on.
			listView.addHeaderView(new View(MoreAppsActivity.this));
			listView.addFooterView(new View(MoreAppsActivity.this));

			mUtility = Utility.getInstance();

			mAppCateNameTextView.setText(getIntent()
					.getStringExtra("appCateName"));

			int pCateposition = getIntent().getIntExtra("Cateposition", 0);

			final ArrayList<Integer> mAppIndex = mUtility
					.getAppIndexs(pCateposition);

			MoreAppsAdapter cardArrayAdapter = new MoreAppsAdapter(
					getApplicationContext(), R.layout.list_more_apps);

			// Rows run in reverse: adapter row r shows mAppIndex.get(count - r - 1), so with count
			// 3 the first row is the app at mAppIndex.get(2).
			final int count = mAppIndex.size();

			for (int i = 0; i < count; i++) {

				cardArrayAdapter.add(new MoreAppsView(mUtility.mAppsNames
						.get(mAppIndex.get(count - i - 1)), mUtility.mAppsIcons
						.get(mAppIndex.get(count - i - 1))));
			}

			listView.setAdapter(cardArrayAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Because of the header, list position p is adapter row p - 1, which maps to
					// mAppIndex.get(count - p); tapping the first app (p = 1, count 3) opens
					// mAppIndex.get(2), the app shown there.
					Utility.getInstance().openPlayStore(
							mUtility.mAppsPackage.get(mAppIndex.get(count
									- position)), MoreAppsActivity.this);
				}
			});

		} catch (Exception e) {
			// A failure anywhere above is only logged, so the screen can be left with an empty or
			// partial list.
			Log.e(TAG, "Exception: " + e);
		}
	}

	/**
	 * Only runs while adView is null, so the banner is built and added to mainLayout at most once
	 * per activity instance.
	 */
	protected void displayAd() {
		try {

			adView = new AdView(MoreAppsActivity.this);
			adView.setAdUnitId(MyApplication.getInstance().getAdUnitId());
			adView.setAdSize(AdSize.SMART_BANNER);

			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			mainLayout.addView(adView);

			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "PG");

			AdRequest adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.setGender(AdRequest.GENDER_UNKNOWN).build();

			adView.loadAd(adRequest);

			// The banner stays hidden until onAdLoaded fires, so a failed load leaves no empty
			// space in the layout.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});

		} catch (Exception e) {
			Log.e(TAG, "displayAd Exception: " + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		} else {
			displayAd();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Its View parameter fits the signature Android uses for click handlers; it simply closes this
	 * screen.
	 */
	public void onBackPress(View view) {
		finish();
	}

}
