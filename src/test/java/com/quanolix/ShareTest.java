/*
 * Robolectric tests of sharing a quote from the quote screen and from the favourites screen, and
 * of the rate-the-app dialog. installShareTargets registers three apps for plain-text ACTION_SEND
 * so the chooser has targets to filter. chooseShareOption opens the share list, taps a row and
 * advances the looper by one second. chooserTargets reads back the started chooser intent.
 * shareOnFacebook hands a login result back to the activity, then takes the first photo from
 * ShareApi.published.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ShareTest extends AppTestBase {

	/**
	 * The author label, two spaces, the quote in double quotes, a newline and the store link.
	 */
	static final String SHARED_TEXT = "Sage:  \"" + QuoteScreenTest.BUNDLED[3]
			+ "\"\n https://play.google.com/store/apps/details?id=com.quanolix";

	/** Apps that take a shared text: WhatsApp, Facebook and a mail app. */
	void installShareTargets() {
		// Each package gets an activity named after it, and all three answer the same ACTION_SEND
		// text/plain intent.
		for (String packageName : new String[] {"com.whatsapp", "com.facebook.katana", "org.example.mail"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = packageName;
			info.activityInfo.name = packageName + ".Share";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
	}

	/** Taps the share button, then the option of the list. */
	static void chooseShareOption(Activity activity, int option) throws Exception {
		// Called reflectively because the quote screen and the favourites screen are different
		// activity classes that each declare onClickShare(View).
		activity.getClass().getMethod("onClickShare", View.class).invoke(activity, (Object) null);
		ListView list = (ListView) activity.findViewById(R.id.share_itemList_view);
		// As the tests use them, row 0 is WhatsApp, 1 is Facebook, 2 is the chooser of other apps
		// and 3 copies to the clipboard. Position and id are both the row index.
		list.performItemClick(null, option, option);
		// One second of looper time lets delayed work, such as hiding the list, run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The packages that a started chooser offers, its first target first. */
	static String chooserTargets(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The first target comes from EXTRA_INTENT's package and the rest from
		// EXTRA_INITIAL_INTENTS, joined with commas, e.g. "com.facebook.katana,org.example.mail".
		StringBuilder targets = new StringBuilder(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		for (Parcelable extra : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			targets.append(",").append(((Intent) extra).getPackage());
		}
		return targets.toString();
	}

	/** Logs in through the result handed back to the activity; the share follows. */
	static SharePhoto shareOnFacebook(Activity activity) throws Exception {
		chooseShareOption(activity, 1);
		// The Facebook row starts a login activity for result. Handing back RESULT_OK with no data
		// completes the login, and the share is then published.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("Quote shared on Facebook.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShareApi.published.size());
		return ShareApi.published.get(0).getPhotos().get(0);
	}

	@Test
	public void quoteScreenSharesThroughEachOption() throws Exception {
		installShareTargets();
		DailyActivity activity = launch();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

		chooseShareOption(activity, 0);
		// Expected even though a WhatsApp share target is registered, and the list is hidden again
		// after the tap.
		assertEquals("Sorry, WhatsApp is not installed in your phone!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.share_itemList_view).getVisibility());

		chooseShareOption(activity, 3);
		assertEquals(SHARED_TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Quote successfully copied to clipboard", ShadowToast.getTextOfLatestToast());

		chooseShareOption(activity, 2);
		// WhatsApp is left out of the chooser from the quote screen, while Facebook and the mail
		// app remain.
		assertEquals("com.facebook.katana,org.example.mail", chooserTargets(activity));

		SharePhoto photo = shareOnFacebook(activity);
		assertEquals(SHARED_TEXT, photo.getCaption());
		assertEquals(480, photo.getBitmap().getWidth());
	}

	@Test
	public void shareListShowsTheFourOptionsAndASecondTapClosesIt() throws Exception {
		DailyActivity activity = launch();
		activity.onClickShare(null);
		ListView list = (ListView) activity.findViewById(R.id.share_itemList_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Four rows, one per share option. Row 3 is built directly through the adapter to check
		// its label and icon.
		assertEquals(4, list.getAdapter().getCount());
		View copyRow = list.getAdapter().getView(3, null, list);
		assertEquals("Copy to Clipboard", text(copyRow, R.id.share_text));
		assertEquals(R.drawable.copy_clipboard, drawableOf(copyRow, R.id.share_icon));

		// A second tap on share closes the open list, and the looper is advanced so the hiding has
		// completed.
		activity.onClickShare(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.share_itemList_view).getVisibility());
	}

	@Test
	public void favouritesScreenSharesWithoutWhatsAppOrFacebookAmongTheOthers() throws Exception {
		installShareTargets();
		DailyActivity activity = launch();
		// Adds the current quote as a favourite so the favourites screen has one to share.
		activity.AddFavorite(null);
		MyFavoriteActivity favorites = FavoritesTest.openFavorites(activity);

		chooseShareOption(favorites, 2);
		// From favourites both WhatsApp and Facebook are dropped, so only the mail app remains.
		assertEquals("org.example.mail", chooserTargets(favorites));

		SharePhoto photo = shareOnFacebook(favorites);
		// The favourites caption differs from SHARED_TEXT: one space after the colon, and a space
		// before the newline.
		assertEquals("Sage: \"" + QuoteScreenTest.BUNDLED[3] + "\" \n https://play.google.com/store/apps/details?id=com.quanolix",
				photo.getCaption());
		assertNotNull(photo.getBitmap());
	}

	@Test
	public void rateDialogYesOpensTheStorePage() throws Exception {
		DailyActivity activity = launch();
		openSlideMenu(activity);
		click(activity.getWindow().getDecorView(), R.id.layout_rateApp);

		// The rate row opens an AlertDialog, whose positive button leads to the market URI for the
		// app's package.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Enjoying your daily quotes? Please rate the app.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work queued by the click before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.quanolix", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
