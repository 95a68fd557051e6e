package com.quanolix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** Helpers shared by the tests: a new start for each test, the launch, and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MyApplication app;

	/** Robolectric keeps static fields from one test to the next: each test gets a new start. */
	@Before
	public void newStart() throws Exception {
		// This runs before every launch, so the trust-store properties are set before the app's
		// first HTTPS call, even in tests without a MediaServer.
		MediaServer.trustCertificate();
		// The field names must match the private singletons exactly, or getDeclaredField throws
		// and every test fails in setup.
		setStatic(DataBaseHelper.class, "_dbHelper", null);
		setStatic(DBDailyCardsInfo.class, "dbHelper", null);
		setStatic(Utility.class, "instance", null);
		setStatic(InAppPurchase.class, "instance", null);
		MyApplication.item_details = new ArrayList<>();
		MyApplication.total_record = 0;
		ShowInterstitialAds.getInstance().resetAdInfo();
		// Clears the shares recorded by earlier tests.
		ShareApi.published.clear();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Static fields only: Field.set(null, ...) has no instance to write to.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The activity that the launcher's intent names, created and not yet resumed. */
	protected ActivityController<DailyActivity> createLauncherActivity() {
		// Starting from the launcher intent also checks that the manifest names DailyActivity as
		// the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(DailyActivity.class, launch).create();
	}

	/** Resumes the quote screen and waits until its quotes are on the pager. */
	protected DailyActivity showQuotes(ActivityController<DailyActivity> controller) throws Exception {
		controller.start().resume().visible();
		DailyActivity activity = controller.get();
		// Waits up to 500 rounds of 20 ms, about 10 s, for the background load to set
		// quotes_index. After that the test goes on, and its asserts fail.
		for (int i = 0; i < 500 && activity.quotes_index == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Two more seconds of main-looper time let posted UI work, such as page layout, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	protected DailyActivity launch() throws Exception {
		return showQuotes(createLauncherActivity());
	}

	/** A start whose last visit was on the given day, having shown that many quotes then. */
	protected DailyActivity launchAfterVisit(Calendar lastVisit, int quotesShown) throws Exception {
		String stamp = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(lastVisit.getTime());
		// The value is the day and the count joined by "|". commit, not apply, so the value is
		// written before launch reads it.
		app.getSharedPreferences().edit().putString("timeStamp_days", stamp + "|" + quotesShown).commit();
		return launch();
	}

	/** The page that the pager shows. */
	static View visiblePage(View screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	static String visibleQuote(View screen) {
		return text(visiblePage(screen), R.id.text_item);
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A quote database file shaped as the app's, holding the given quotes. */
	static byte[] quoteDatabase(String... quotes) throws Exception {
		String[][] rows = new String[quotes.length][];
		for (int i = 0; i < quotes.length; i++) {
			rows[i] = new String[] {quotes[i]};
		}
		return database("create table Pediadaily(Item_txt text not null, Item_ID integer primary key autoincrement)",
				"insert into Pediadaily(Item_txt) values (?)", rows);
	}

	/** A database file made by the given table and one insert for each row. */
	static byte[] database(String create, String insert, String[][] rows) throws Exception {
		File file = File.createTempFile("quotes", ".db");
		// The file is deleted so that openOrCreateDatabase creates a new database at that path.
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL(create);
		for (String[] row : rows) {
			db.execSQL(insert, row);
		}
		// The database is closed before the file is read, so all its pages are on disk.
		db.close();
		return Files.readAllBytes(file.toPath());
	}

	/** A horizontal swipe by touch across the pager: a positive distance moves back a page. */
	static void swipe(View screen, float distance) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		long time = android.os.SystemClock.uptimeMillis();
		// The swipe is centred on the pager. With distance 200 on a 480-wide pager, it runs from x
		// = 140 to x = 340.
		float x = pager.getWidth() / 2f - distance / 2, y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four MOVE events 10 ms apart make ViewPager see a drag rather than a tap.
		for (int step = 1; step <= 4; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x + distance * step / 4, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x + distance, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int drawableOf(View screen, int id) {
		// Robolectric records which resource id the drawable was created from.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void click(View screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void openSlideMenu(DailyActivity activity) {
		activity.onSlideMenu(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
