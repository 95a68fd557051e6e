/*
 * At process start, fills MyApplication's settings: the title, the icons and arrows, the persona's
 * name and pictures, the rating prompt, the quote database location, the ad unit and the in-app
 * product id.
 */
package com.quanolix;

import com.quanolix.tune.UtilityTune;

/**
 * The app's application class: stores this app's identity through MyApplication's setters.
 */
public class QuanolixApplication extends MyApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		setTop_title("Daily Quotes");
		setApp_icon(R.drawable.app_icon);
		setMastername("Sage");
		// The three picture ids go in as one comma-separated string of resource numbers.
		setMasterImgNames(R.drawable.master_one + "," + R.drawable.master_two + "," + R.drawable.master_three);
		setArrow_left_image(R.drawable.arrow_left);
		setArrow_right_image(R.drawable.arrow_right);
		setRateGooglePlay_msg("Enjoying your daily quotes? Please rate the app.");
		setDBFilePath("https://media.example/db/quanolix.db");
		setAdUnitId(UtilityTune.AD_UNIT_ID);
		setIn_app_productsId("make_ad_free_app");
	}
}
