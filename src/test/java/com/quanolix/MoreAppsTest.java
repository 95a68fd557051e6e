package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.MoreAppsActivity;
import com.quanolix.moreapps.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

public class MoreAppsTest extends AppTestBase {

	/** Runs the service that BaseActivity started, as Android runs a started service, to its end. */
	static void runStartedService(MyApplication app) throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		DownloadAppsInfo service = Robolectric.buildService(DownloadAppsInfo.class, started).create().startCommand(0, 1).get();
		Field field = DownloadAppsInfo.class.getDeclaredField("thread");
		field.setAccessible(true);
		((Thread) field.get(service)).join(30000);
	}

	@Test
	public void appsAreDownloadedListedAndOpenTheirStorePages() throws Exception {
		DailyActivity activity;
		try (MediaServer server = new MediaServer()) {
			activity = launch();
			runStartedService(app);
		}
		Utility utility = Utility.getInstance();
		assertEquals(Arrays.asList("Morning Notes", "Star Gazer", "Word Garden"), utility.mAppsNames);
		assertEquals(Arrays.asList(4), utility.mCateNoOfApps);

		activity.onSlideMenu(null);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		LinearLayout listIds = (LinearLayout) activity.findViewById(R.id.listIds);
		assertEquals(1, listIds.getChildCount());
		assertEquals("More Quanolix Apps:", text(listIds, R.id.catName));
		ListView apps = (ListView) listIds.findViewById(0);
		assertEquals(3, apps.getCount());
		assertEquals("Word Garden", text(apps.getAdapter().getView(0, null, apps), R.id.text));
		apps.performItemClick(null, 0, 0);
		assertEquals("market://details?id=org.example.wordgarden", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
