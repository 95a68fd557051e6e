/*
 * Tests the ad-free purchase: the banner the quote screen adds, the purchase flow that the slide
 * menu's ad-free row starts, and a purchase already recorded at launch. IabHelper.addPurchase
 * seeds the billing data the app reads during launch.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.util.IabHelper;
import com.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AdFreeTest extends AppTestBase {

	@After
	public void cancelThePurchase() {
		// After each test the product is recorded again with 1 where the paid case uses 0, so the
		// next launch doesn't find it bought.
		IabHelper.addPurchase(new Purchase("make_ad_free_app", 1, ""));
	}

	static View banner(Activity activity) {
		ViewGroup mainLayout = (ViewGroup) activity.findViewById(R.id.mainLayout);
		// The banner is looked for only as mainLayout's last child. Null means no AdView was
		// appended there.
		View last = mainLayout.getChildAt(mainLayout.getChildCount() - 1);
		return last instanceof AdView ? last : null;
	}

	@Test
	public void bannerIsAddedHiddenAndStaysHiddenWhileNoAdLoads() throws Exception {
		DailyActivity activity = launch();
		assertEquals(View.GONE, banner(activity).getVisibility());
	}

	@Test
	public void makeAdFreeStartsTheSubscriptionFlowWhichEndsUnpaid() throws Exception {
		DailyActivity activity = launch();
		openSlideMenu(activity);
		click(activity.getWindow().getDecorView(), R.id.layout_adFree);

		// Robolectric records the purchase intent instead of running it. Replying RESULT_OK with
		// null data returns no purchase, so the flag stays false and the row stays shown.
		ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IabHelper.ACTION_PURCHASE, flow.intent.getAction());
		assertEquals("make_ad_free_app", flow.intent.getStringExtra("sku"));
		assertEquals(10101, flow.requestCode);
		shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, null);

		assertFalse(app.getSharedPreferences().getBoolean("IsSubscriptionDone", true));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_adFree).getVisibility());
	}

	@Test
	public void aPurchaseFoundAtTheNextStartRemovesTheBannerAndTheRow() throws Exception {
		// Recorded before launch, so the app finds it while starting: the flag is set, no banner
		// is added and both menu rows are hidden.
		IabHelper.addPurchase(new Purchase("make_ad_free_app", 0, ""));
		DailyActivity activity = launch();

		assertTrue(app.getSharedPreferences().getBoolean("IsSubscriptionDone", false));
		assertEquals(null, banner(activity));
		openSlideMenu(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_adFree).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_adFree_line).getVisibility());
	}
}
