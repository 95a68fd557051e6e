/*
 * Tests the more-apps download and its notice. A MediaServer serves the files over HTTPS, and the
 * DownloadAppsInfo service the launch asked for is run by hand. The results are then read from the
 * Utility singleton, the slide menu's app lists, MoreAppsActivity and the notification manager. In
 * the first and third tests the server is closed before the screens are checked, so those checks
 * rely only on what the service stored.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import java.util.concurrent.TimeUnit;

public class MoreAppsTest extends AppTestBase {

	/** Runs the service that BaseActivity started, as Android runs a started service, to its end. */
	static void runStartedService(MyApplication app) throws Exception {
		// The launch only records the service intent. Building the service and calling
		// startCommand delivers it as the system would.
		Intent started = shadowOf(app).getNextStartedService();
		DownloadAppsInfo service = Robolectric.buildService(DownloadAppsInfo.class, started).create().startCommand(0, 1).get();
		// The service works on its own thread. It is read here by reflection and joined, waiting
		// up to a minute, so the asserts see what it finished.
		Field field = DownloadAppsInfo.class.getDeclaredField("thread");
		field.setAccessible(true);
		((Thread) field.get(service)).join(60000);
	}

	@Test
	public void appsAreDownloadedListedAndOpenTheirStorePages() throws Exception {
		DailyActivity activity;
		try (MediaServer server = new MediaServer()) {
			activity = launch();
			runStartedService(app);
		}
		Utility utility = Utility.getInstance();
		// Three names are kept for the one category, whose own count is 4.
		assertEquals(Arrays.asList("Morning Notes", "Star Gazer", "Word Garden"), utility.mAppsNames);
		assertEquals(Arrays.asList(4), utility.mCateNoOfApps);

		openSlideMenu(activity);
		LinearLayout listIds = (LinearLayout) activity.findViewById(R.id.listIds);
		assertEquals(1, listIds.getChildCount());
		assertEquals("More Quanolix Apps:", text(listIds, R.id.catName));
		// The first category's list is looked up by id 0.
		ListView apps = (ListView) listIds.findViewById(0);
		assertEquals(3, apps.getCount());
		assertEquals("Word Garden", text(apps.getAdapter().getView(0, null, apps), R.id.text));
		// Clicking row 0, shown as Word Garden, starts the market intent for that app's package.
		apps.performItemClick(null, 0, 0);
		assertEquals("market://details?id=org.example.wordgarden", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void anAppTextThatKeepsTimingOutEndsTheDownloadAfterThreeTries() throws Exception {
		try (MediaServer server = new MediaServer()) {
			// This path never gets a response, so every read of the app text times out.
			server.unanswered.add("/extra/txt0.txt");
			launch();
			runStartedService(app);
			// The expected order is the database, the first category text and the app's image,
			// then the text tried three times, then the next category text, and nothing after.
			assertEquals(Arrays.asList("/db/quanolix.db", "/catalog/cattext0.txt", "/extra/img0.png", "/extra/txt0.txt",
					"/extra/txt0.txt", "/extra/txt0.txt", "/catalog/cattext1.txt"), server.requests);
		}
		// With the app text never read, no app name is stored.
		assertEquals(0, Utility.getInstance().mAppsNames.size());
	}

	@Test
	public void viewAllOpensTheCategoryWhoseAppsOpenTheirStorePagesAndASecondRunUsesTheCache() throws Exception {
		DailyActivity activity;
		try (MediaServer server = new MediaServer()) {
			activity = launch();
			runStartedService(app);
			int firstRun = server.requests.size();
			// newStart clears the singletons, so the second run starts over. Yet it requests only
			// img4.png, because every other file comes from what the first run kept.
			newStart();
			app.startService(new Intent(app, DownloadAppsInfo.class));
			runStartedService(app);
			assertEquals(Arrays.asList("/extra/img4.png"), server.requests.subList(firstRun, server.requests.size()));
		}
		assertEquals(Arrays.asList("Morning Notes", "Star Gazer", "Word Garden"), Utility.getInstance().mAppsNames);

		openSlideMenu(activity);
		// The category's view-all item is clicked by its id 100.
		click(activity.getWindow().getDecorView(), 100);
		MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("More Quanolix Apps:", text(moreApps.getWindow().getDecorView(), R.id.appCateName));
		ListView apps = (ListView) moreApps.findViewById(R.id.card_listView);
		// The category screen lists five entries. Row 1 is Word Garden, and clicking row 3 opens
		// Morning Notes' market page.
		assertEquals(5, apps.getCount());
		assertEquals("Word Garden", text(apps.getAdapter().getView(1, null, apps), R.id.app_name));
		apps.performItemClick(null, 3, 3);
		assertEquals("market://details?id=org.example.morningnotes", shadowOf(moreApps).getNextStartedActivity().getDataString());
		moreApps.onBackPress(null);
		assertTrue(moreApps.isFinishing());
	}

	@Test
	public void aNewNoticeIsPostedOnceWhenTheCheckIsDue() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A last check two days back makes the check due at the next run.
		long twoDaysAgo = new Date().getTime() - TimeUnit.DAYS.toMillis(2);
		try (MediaServer server = new MediaServer()) {
			launch();
			app.setDailyUpdateTime(twoDaysAgo);
			runStartedService(app);
			assertEquals(1, shadowOf(notifications).getAllNotifications().size());
			Notification notice = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("New in Daily Quotes", shadowOf(notice).getContentTitle());
			assertEquals("A fresh quote waits for you every morning.", shadowOf(notice).getContentText());
			// The check time is moved forward after the notice is posted.
			assertTrue(app.getDailyUpdateTime() > twoDaysAgo);

			// With the same notice served again, the text is fetched but no second notification is
			// posted.
			notifications.cancelAll();
			newStart();
			app.setDailyUpdateTime(twoDaysAgo);
			app.startService(new Intent(app, DownloadAppsInfo.class));
			runStartedService(app);
			assertTrue(server.requests.contains("/notices/Notifications/notifytxt.txt"));
			assertEquals(0, shadowOf(notifications).getAllNotifications().size());

			// A new text with a different leading number is served in place of the file. It is
			// posted, with the third |-separated field as its text, and tapping it opens
			// DailyActivity.
			server.texts.put("/notices/Notifications/notifytxt.txt", "2|Quote of the week|Keep going.|");
			newStart();
			app.setDailyUpdateTime(twoDaysAgo);
			app.startService(new Intent(app, DownloadAppsInfo.class));
			runStartedService(app);
			notice = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("Keep going.", shadowOf(notice).getContentText());
			assertEquals(DailyActivity.class.getName(),
					shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}
}
