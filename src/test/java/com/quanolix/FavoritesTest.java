/*
 * Drives the favourites screen from the quote screen. Quotes are starred there, MyFavoriteActivity
 * is opened from the slide menu's intent, and the tests page and un-star on it and check the list
 * saved under the favtItem preference. Favourites are kept as quote numbers. With the bundled
 * quotes, today's page is quote 3 and each swipe back goes one lower.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FavoritesTest extends AppTestBase {

	/** Opens the favourites screen from the quote screen's slide menu. */
	static MyFavoriteActivity openFavorites(DailyActivity activity) {
		openSlideMenu(activity);
		click(activity.getWindow().getDecorView(), R.id.layout_favtItem);
		// The click only records the started intent. The favourites activity is built from it here
		// once its class name is checked.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyFavoriteActivity.class.getName(), started.getComponent().getClassName());
		MyFavoriteActivity favorites = Robolectric.buildActivity(MyFavoriteActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return favorites;
	}

	/** The quote screen, its last two quotes starred: today's, then the one before. */
	DailyActivity launchWithTwoFavourites() throws Exception {
		DailyActivity activity = launch();
		// AddFavorite is called directly with a null view. It toggles the star of the page shown,
		// here today's quote 3.
		activity.AddFavorite(null);
		// A positive distance swipes back one page, to quote 2, so the second star goes there.
		swipe(activity.getWindow().getDecorView(), 200);
		activity.AddFavorite(null);
		return activity;
	}

	/** Text is measured as on a device, so a title that wraps shows here. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void favouritesScreenPagesThroughTheFavouritesAndItsStarRemovesThem() throws Exception {
		MyFavoriteActivity favorites = openFavorites(launchWithTwoFavourites());
		View screen = favorites.getWindow().getDecorView();
		assertEquals("My Favorites", text(screen, R.id.top_title));
		// The counter gives the page's place among the favourites. Two are starred, stored as 3
		// then 2, and the screen opens on the last, so it shows "2" with quote 2.
		assertEquals("2", text(screen, R.id.date));
		assertEquals(QuoteScreenTest.BUNDLED[2], visibleQuote(screen));
		assertTrue("the page has no height", visiblePage(screen).getHeight() > 0);
		// The counter's grandparent is taken as the top bar. The check fails if the counter is
		// shorter than one line or reaches below the bar.
		TextView counter = (TextView) screen.findViewById(R.id.date);
		View topBar = (View) counter.getParent().getParent();
		int[] counterAt = new int[2], topBarAt = new int[2];
		counter.getLocationInWindow(counterAt);
		topBar.getLocationInWindow(topBarAt);
		assertTrue("the counter lies outside the top bar", counter.getHeight() >= counter.getLineHeight()
				&& counterAt[1] + counter.getHeight() <= topBarAt[1] + topBar.getHeight());
		// A swipe back reaches the first favourite, quote 3.
		swipe(screen, 200);
		assertEquals("1", text(screen, R.id.date));
		assertEquals(QuoteScreenTest.BUNDLED[3], visibleQuote(screen));

		// Removing the shown first favourite leaves one. The pager then shows quote 2 with counter
		// 1.
		favorites.AddFavorite(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(screen, R.id.date));
		assertEquals(QuoteScreenTest.BUNDLED[2], visibleQuote(screen));

		// Removing the last favourite brings up the no-favourites dialog. Its positive button
		// finishes the screen, and the saved list is empty.
		favorites.AddFavorite(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.no_favt_item, shadowOf(info).getMessage().toString());
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(favorites.isFinishing());
		assertEquals("[]", app.getSharedPreferences().getString("favtItem", null));
	}

	@Test
	public void withNoFavouritesTheQuoteScreenShowsTheInfoInstead() throws Exception {
		DailyActivity activity = launch();
		openSlideMenu(activity);
		click(activity.getWindow().getDecorView(), R.id.layout_favtItem);

		// With no favourites the menu row starts no activity, and the same message shows on the
		// quote screen instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.no_favt_item, shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void homeRowClosesTheFavouritesScreen() throws Exception {
		DailyActivity activity = launch();
		activity.AddFavorite(null);
		MyFavoriteActivity favorites = openFavorites(activity);
		// Opens the favourites screen's own slide menu, whose home row is then clicked.
		favorites.onSlideMenu(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(favorites.getWindow().getDecorView(), R.id.layout_home);
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void backSavesTheFavouritesLeftAfterARemoval() throws Exception {
		MyFavoriteActivity favorites = openFavorites(launchWithTwoFavourites());

		// Removes quote 2, the page shown on opening. Back then saves the one left, quote 3.
		favorites.AddFavorite(null);
		favorites.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[3]", app.getSharedPreferences().getString("favtItem", null));
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void removingTheFirstOfThreeKeepsTheCounterAndTheNextRemovalOnTheShownQuote() throws Exception {
		DailyActivity activity = launchWithTwoFavourites();
		// A third swipe back stars quote 1, so the stored favourites are 3, 2 and 1.
		swipe(activity.getWindow().getDecorView(), 200);
		activity.AddFavorite(null);
		MyFavoriteActivity favorites = openFavorites(activity);
		View screen = favorites.getWindow().getDecorView();
		// Two swipes back from the last page reach the first page, quote 3.
		swipe(screen, 200);
		swipe(screen, 200);

		// After the first one is removed, the counter stays 1 and the page shows quote 2, so the
		// next removal takes quote 2 and leaves [1].
		favorites.AddFavorite(null);
		assertEquals("1", text(screen, R.id.date));
		assertEquals(QuoteScreenTest.BUNDLED[2], visibleQuote(screen));
		favorites.AddFavorite(null);
		favorites.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[1]", app.getSharedPreferences().getString("favtItem", null));
	}
}
