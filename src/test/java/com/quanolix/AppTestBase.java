package com.quanolix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.db.DataBaseHelper;
import com.facebook.share.ShareApi;
import com.quanolix.moreapps.DBDailyCardsInfo;
import com.quanolix.moreapps.Utility;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Helpers shared by the tests: a new start for each test, the launch, and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MyApplication app;

	/** Robolectric keeps static fields from one test to the next: each test gets a new start. */
	@Before
	public void newStart() throws Exception {
		MediaServer.trustCertificate();
		setStatic(DataBaseHelper.class, "_dbHelper", null);
		setStatic(DBDailyCardsInfo.class, "dbHelper", null);
		setStatic(Utility.class, "instance", null);
		setStatic(InAppPurchase.class, "instance", null);
		MyApplication.item_details = new ArrayList<>();
		MyApplication.total_record = 0;
		ShowInterstitialAds.getInstance().resetAdInfo();
		ShareApi.published.clear();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The activity that the launcher's intent names, created and not yet resumed. */
	protected ActivityController<DailyActivity> createLauncherActivity() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(DailyActivity.class, launch).create();
	}

	/** Resumes the quote screen and waits until its quotes are on the pager. */
	protected DailyActivity showQuotes(ActivityController<DailyActivity> controller) throws Exception {
		controller.start().resume().visible();
		DailyActivity activity = controller.get();
		for (int i = 0; i < 500 && activity.quotes_index == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	protected DailyActivity launch() throws Exception {
		return showQuotes(createLauncherActivity());
	}

	/** The quote of the page that the pager shows. */
	static String visibleQuote(View screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return ((TextView) page.findViewById(R.id.text_item)).getText().toString();
			}
		}
		return null;
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A quote database file shaped as the app's, holding the given quotes. */
	static byte[] quoteDatabase(String... quotes) throws Exception {
		File file = File.createTempFile("quotes", ".db");
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table Pediadaily(Item_txt text not null, Item_ID integer primary key autoincrement)");
		for (String quote : quotes) {
			db.execSQL("insert into Pediadaily(Item_txt) values (?)", new Object[] {quote});
		}
		db.close();
		return Files.readAllBytes(file.toPath());
	}
}
