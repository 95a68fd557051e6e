package com.quanolix.moreapps;

import android.graphics.Bitmap;

/** One app of a category on MoreAppsActivity: its name and its icon. */
public class MoreAppsView {

	/**
	 * The row keeps the bitmap itself, so each icon stays in memory for as long as this object is
	 * held.
	 */
	private String appName;
	private Bitmap bitmapImg;

	public MoreAppsView(String appName, Bitmap bitmapImg) {
		this.appName = appName;
		this.bitmapImg = bitmapImg;
	}

	public String getAppName() {
		return appName;
	}

	public Bitmap getBitmapImg() {
		return bitmapImg;
	}
}
