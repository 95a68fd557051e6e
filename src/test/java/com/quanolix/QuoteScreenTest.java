/*
 * Tests the quote pager on DailyActivity: which quotes a start shows and how many, the fallback to
 * the bundled quotes, swiping, the arrows, starring, and the category and story modes. Downloaded
 * databases come from a MockWebServer on 127.0.0.1. Its URL replaces the database path between the
 * activity's create and its resume. The visit stamp and favourites are seeded in preferences
 * before launch.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class QuoteScreenTest extends AppTestBase {

	/**
	 * The first five of the twelve bundled quotes, in order. A first start shows four, so today's
	 * page is BUNDLED[3].
	 */
	static final String[] BUNDLED = {"A quiet morning is the best teacher.", "Small steps still move you forward.",
			"Kindness costs nothing and returns twice.", "Listen first, then speak with care.",
			"Patience turns seeds into forests."};

	static String today() {
		// Month abbreviation and two-digit day in upper case, as the date field shows it on
		// today's page.
		return new SimpleDateFormat("MMM dd", Locale.US).format(new Date()).toUpperCase(Locale.US);
	}

	/** A start whose quote database comes from a server on 127.0.0.1 giving this response. */
	DailyActivity launchWithDatabaseFrom(MockResponse response) throws Exception {
		MockWebServer server = new MockWebServer();
		server.enqueue(response);
		// Port 0 takes any free port, so tests don't clash over one.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		try {
			ActivityController<DailyActivity> controller = createLauncherActivity();
			// Set after create but before resume, replacing the path the application set at start.
			app.setDBFilePath(server.url("/quotes.db").toString());
			return showQuotes(controller);
		} finally {
			// The server is shut only after the quotes show, when the download is over.
			server.shutdown();
		}
	}

	@Test
	public void downloadedQuotesShowFourOnTheFirstDayEndingOnToday() throws Exception {
		// Six quotes are downloaded, but a first start shows only four, so today's page is "four".
		byte[] db = quoteDatabase("one", "two", "three", "four", "five", "six");
		DailyActivity activity = launchWithDatabaseFrom(new MockResponse().setBody(new Buffer().write(db)));
		View screen = activity.getWindow().getDecorView();

		assertEquals(4, activity.noOfQuotes_to_show);
		assertEquals("four", visibleQuote(screen));
		assertEquals(today(), text(screen, R.id.date));
		assertEquals("Daily Quotes", text(screen, R.id.top_title));
		// The last dialog shown is no longer showing once the quotes are on the pager.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedDownloadShowsTheBundledQuotes() throws Exception {
		// A 404 leaves the app on its twelve bundled quotes.
		DailyActivity activity = launchWithDatabaseFrom(new MockResponse().setResponseCode(404));

		assertEquals(12, MyApplication.total_record);
		assertEquals(BUNDLED[3], visibleQuote(activity.getWindow().getDecorView()));
	}

	@Test
	public void emptyQuoteTableFallsBackToTheBundledQuotes() throws Exception {
		// A database whose table is empty also falls back to the bundled quotes.
		DailyActivity activity = launchWithDatabaseFrom(new MockResponse().setBody(new Buffer().write(quoteDatabase())));

		assertEquals(12, MyApplication.total_record);
		assertEquals(BUNDLED[3], visibleQuote(activity.getWindow().getDecorView()));
	}

	@Test
	public void aDownloadedQuoteWithoutTextEndsTheRead() throws Exception {
		// This table allows a null text. Reading stops at the fifth row, and the four quotes read
		// before it still fill the first day, ending on "four".
		byte[] db = database("create table Pediadaily(Item_txt text, Item_ID integer primary key autoincrement)",
				"insert into Pediadaily(Item_txt) values (?)", new String[][] {{"one"}, {"two"}, {"three"}, {"four"}, {null}});
		DailyActivity activity = launchWithDatabaseFrom(new MockResponse().setBody(new Buffer().write(db)));
		assertEquals("four", visibleQuote(activity.getWindow().getDecorView()));
	}

	@Test
	public void swipeBackShowsTheEarlierQuoteWithItsDayAndStar() throws Exception {
		DailyActivity activity = launch();
		View screen = activity.getWindow().getDecorView();
		activity.AddFavorite(null);

		// A swipe back shows quote 2, dated by its number 3 instead of the day and unstarred.
		// Forward again shows today's date and the star just set.
		swipe(screen, 200);
		assertEquals(BUNDLED[2], visibleQuote(screen));
		assertEquals("3", text(screen, R.id.date));
		assertEquals(R.drawable.favorites_unselected, drawableOf(screen, R.id.start_logo));

		swipe(screen, -200);
		assertEquals(BUNDLED[3], visibleQuote(screen));
		assertEquals(today(), text(screen, R.id.date));
		assertEquals(R.drawable.favorites_selected, drawableOf(screen, R.id.start_logo));
	}

	@Test
	public void arrowsHideAtTheEnds() throws Exception {
		DailyActivity activity = launch();
		View screen = activity.getWindow().getDecorView();
		// Today's page is the last, so its right arrow is hidden. After three swipes back, the
		// first page hides the left arrow instead.
		assertEquals(View.INVISIBLE, visiblePage(screen).findViewById(R.id.arrow_right).getVisibility());
		for (int i = 0; i < 3; i++) {
			swipe(screen, 200);
		}
		assertEquals(BUNDLED[0], visibleQuote(screen));
		assertEquals(View.INVISIBLE, visiblePage(screen).findViewById(R.id.arrow_left).getVisibility());
		assertEquals(View.VISIBLE, visiblePage(screen).findViewById(R.id.arrow_right).getVisibility());
	}

	@Test
	public void starAddsThenRemovesTheQuoteAndFavouritesComeBackOnTheNextStart() throws Exception {
		ActivityController<DailyActivity> controller = createLauncherActivity();
		DailyActivity activity = showQuotes(controller);
		View screen = activity.getWindow().getDecorView();

		activity.AddFavorite(null);
		assertEquals("Quote added to Favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorites_selected, drawableOf(screen, R.id.start_logo));
		activity.AddFavorite(null);
		assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorites_unselected, drawableOf(screen, R.id.start_logo));

		// The star is set again and the pause saves it. isFavItem is cleared so that the next
		// launch must read the list back from preferences.
		activity.AddFavorite(null);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.isFavItem.clear();
		newStart();
		screen = launch().getWindow().getDecorView();
		assertEquals(Arrays.asList(3), app.isFavItem);
		assertEquals(R.drawable.favorites_selected, drawableOf(screen, R.id.start_logo));
	}

	@Test
	public void favouritesAreReadBackModuloTheQuoteCount() throws Exception {
		// 15 modulo the 12 quotes is 3, today's quote, which therefore shows starred.
		app.getSharedPreferences().edit().putString("favtItem", "[15]").commit();
		View screen = launch().getWindow().getDecorView();
		assertEquals(Arrays.asList(3), app.isFavItem);
		assertEquals(R.drawable.favorites_selected, drawableOf(screen, R.id.start_logo));
	}

	@Test
	public void aLaterDayAddsOneQuote() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// A visit yesterday with 4 shown gives 4 + 1 = 5 today, ending on BUNDLED[4].
		DailyActivity activity = launchAfterVisit(yesterday, 4);
		assertEquals(5, activity.noOfQuotes_to_show);
		assertEquals(BUNDLED[4], visibleQuote(activity.getWindow().getDecorView()));
	}

	@Test
	public void aVisitInTheMonthBeforeAddsOneQuote() throws Exception {
		// The last day of the month before, with 5 shown: the day count crosses the month boundary
		// and gives 6.
		Calendar lastOfPreviousMonth = Calendar.getInstance();
		lastOfPreviousMonth.set(Calendar.DAY_OF_MONTH, 1);
		lastOfPreviousMonth.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(6, launchAfterVisit(lastOfPreviousMonth, 5).noOfQuotes_to_show);
	}

	@Test
	public void moreDaysThanQuotesWrapAround() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// 20 shown plus one day exceeds the 12 quotes held. The count stays 12, the pages wrap,
		// and the page before today is numbered 20 by days, not by position.
		DailyActivity activity = launchAfterVisit(yesterday, 20);
		View screen = activity.getWindow().getDecorView();
		assertEquals(12, activity.noOfQuotes_to_show);
		assertEquals("Rest is part of the work.", visibleQuote(screen));
		swipe(screen, 200);
		assertEquals("20", text(screen, R.id.date));
	}

	/**
	 * Category mode: the pages and the share text name each quote's category; cate_info gives its picture.
	 * Its map also holds many unused categories, so it is stored as more Base64 than one read takes.
	 */
	DailyActivity launchInCategoryMode(boolean story) throws Exception {
		// Three categories share one picture and Courage gets another. The values are resource ids
		// written as strings.
		HashMap<String, String> pictures = new HashMap<>();
		for (String category : new String[] {"Kindness", "Health", "Learning", "Courage"}) {
			pictures.put(category, "" + (category.equals("Courage") ? R.drawable.master_three : R.drawable.master_two));
		}
		for (int unused = 0; unused < 100; unused++) {
			pictures.put("Unused category " + unused, "" + R.drawable.master_two);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The map is Java-serialized, then stored Base64-encoded in the cate_info preference.
		new ObjectOutputStream(bytes).writeObject(pictures);
		// The application's picture list is emptied, so the page's picture must come from
		// cate_info.
		app.setMasterImgNames("");
		app.getSharedPreferences().edit().putBoolean("isHasCategory", true).putBoolean("isStory", story)
				.putString("cate_info", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		return launchWithDatabaseFrom(new MockResponse().setBody(new Buffer().write(categoryDatabase())));
	}

	static String copiedText(DailyActivity activity) throws Exception {
		// Share option 3 puts the share text on the clipboard, which is read back here.
		ShareTest.chooseShareOption(activity, 3);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void categoryModeNamesTheCategoryOnThePageAndInTheShareText() throws Exception {
		DailyActivity activity = launchInCategoryMode(false);
		View page = visiblePage(activity.getWindow().getDecorView());
		// Courage's row is the fourth of four quotes and so today's page, titled with its category
		// and "Says".
		assertEquals("Courage Says", text(page, R.id.category_name));
		assertEquals("Stand tall.", text(page, R.id.text_item));
		Bitmap picture = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.master_image)).getDrawable()).getBitmap();
		// One pixel of the shown bitmap tells the Courage picture apart from the one the other
		// categories use.
		assertEquals(0xFF26A69A, picture.getPixel(2, 2));
		assertEquals("Courage says :  \"Stand tall.\"\n https://play.google.com/store/apps/details?id=com.quanolix",
				copiedText(activity));
	}

	@Test
	public void storyModeTitlesTheQuoteWithItsCategory() throws Exception {
		DailyActivity activity = launchInCategoryMode(true);
		// Story mode titles the page with the bare category. The share text puts the persona's
		// name, the category and a dashed rule above the quote.
		assertEquals("Courage", text(visiblePage(activity.getWindow().getDecorView()), R.id.category_name));
		assertEquals("Sage: \"Courage\"\n --------------------------- \n \"Stand tall.\"\n"
				+ " https://play.google.com/store/apps/details?id=com.quanolix", copiedText(activity));
	}

	static byte[] categoryDatabase() throws Exception {
		// Each row holds a quote and its category, in the Item_Cat column that category mode
		// reads.
		String[][] rows = {{"Be kind.", "Kindness"}, {"Rest well.", "Health"}, {"Read daily.", "Learning"}, {"Stand tall.", "Courage"}};
		return database("create table Pediadaily(Item_ID integer primary key autoincrement, Item_txt text not null, Item_Cat text not null)",
				"insert into Pediadaily(Item_txt, Item_Cat) values (?, ?)", rows);
	}
}
