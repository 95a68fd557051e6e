/*
 * Shows the day's quotes in a swipeable pager with a slide-out menu, a share list, a favorites
 * toggle, an alarm toggle and a banner ad. onResume gets the database helper and, once its file is
 * loaded, populateQuotes opens it, computes the days, builds the pager and reads favorites. Menus
 * open and close through short animations followed by delayed messages to mHandler, and the flags
 * isSlideMenuOpen and isShareMenuOpen decide what a click or touch does next. isShared is set
 * before leaving to share or to set the alarm, so the following onResume keeps the current quotes
 * instead of reloading them.
 */
package com.quanolix;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ListAdapter;
import com.quanolix.dbFileDownload.PopulateDataInterface;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.FacebookClass;
import com.db.DataBaseHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements PopulateDataInterface so the database helper, which receives this activity as both
 * arguments, can call populateQuotes.
 */
public class DailyActivity extends BaseActivity implements PopulateDataInterface {

	private TextView tx_view;
	private ImageButton favImage;
	private ListView share_itemList;
	/**
	 * Page index of the last settled swipe. It starts one past the last page so the first swipe
	 * always counts as a move to a lower index.
	 */
	private int tmpPosition = noOfQuotes_to_show;
	/**
	 * Swipe counter shown as diffDays - showRemainingQuotes on every page but the last. onResume
	 * resets it to 0 unless returning from a share.
	 */
	private int showRemainingQuotes;
	/**
	 * Created in onResume and attached by the pager adapter to three areas of every page, so
	 * touching a quote closes any open menu.
	 */
	private OnTouchListener listenIntance;
	private boolean isShareMenuOpen;
	private ViewPager viewPager;
	private FacebookClass mFacebookClass;
	/**
	 * Set when the favorites screen is opened, so the next onPause skips the favorites write
	 * (message 7). onPause then clears it again.
	 */
	private boolean isFavActivtyCalled;

	/**
	 * Message codes: 1 opens the slide menu, 0 hides it, 4 hides the share list, 5 re-enables the
	 * menu scrollbar, 6 builds the slide menu, 2 applies the subscription state to the ad, and 7
	 * writes favorites.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					rightSwipe = AnimationUtils.loadAnimation(
							DailyActivity.this, R.anim.left_to_right);

					// img_animation is cleared so slideMenuDisplay builds it again. The next lines
					// dereference it, so any exception ends up in the outer catch.
					img_animation = null;
					slideMenuDisplay();
					layout_scroll = ((ScrollView) findViewById(R.id.layout_scroll));
					img_animation.startAnimation(rightSwipe);
					layout_scroll.setVerticalScrollBarEnabled(false);
					// The scrollbar stays off while the menu slides in and is turned back on by
					// message 5 250 ms later.
					mHandler.sendEmptyMessageDelayed(5, 250);
					img_animation.setVisibility(View.VISIBLE);
					layout_scroll.setVisibility(View.VISIBLE);
					isSlideMenuOpen = true;
					break;
				// Sent about 200 ms after a right_to_left animation starts, so the views are
				// hidden only after they have slid out.
				case 0:
					isSlideMenuOpen = false;
					if (img_animation == null) {
						slideMenuDisplay();
					}
					layout_scroll = ((ScrollView) findViewById(R.id.layout_scroll));
					layout_scroll.setVisibility(View.GONE);
					img_animation.setVisibility(View.GONE);
					break;
				case 4:
					if (share_itemList != null) {
						isShareMenuOpen = false;
						share_itemList.setVisibility(View.GONE);
					}
					break;
				case 5:
					layout_scroll = ((ScrollView) findViewById(R.id.layout_scroll));
					layout_scroll.setVerticalScrollBarEnabled(true);
					break;
				case 6:
					try {
						slideMenuDisplay();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Sent 1000 ms after each onResume. A true IsSubscriptionDone destroys and hides
				// the banner, otherwise an existing banner is resumed or a new one is created.
				case 2:
					SharedPreferences pref = myApplication
							.getSharedPreferences();
					boolean isPurchased = pref.getBoolean("IsSubscriptionDone",
							false);
					if (isPurchased) {
						if (adView != null) {
							adView.destroy();
							adView.setVisibility(View.GONE);
						}
					} else {
						if (adView != null) {
							adView.resume();
						} else {
							displayAd();
						}
					}
					break;

				// Sent from onPause so favorites changed on this screen are saved when it is left.
				case 7:
					myApplication = MyApplication.getInstance();
					myApplication.writeFavItem();
					break;
				}
			} catch (Exception ex) {
				Log.d(TAG, "Exception: " + ex);
			}
		}
	};

	/**
	 * msg.what carries the page index. The star shows whether that page's quote position is in
	 * favorites, and the date text shows month and day on the last page and the swipe-adjusted
	 * count elsewhere. For example, with diffDays 10 after two swipes to lower pages, the text is
	 * "8".
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateFavImage = new Handler() {

		public void handleMessage(Message msg) {
			try {

				favImage.setImageResource(myApplication.isFavItem
						.contains(getQuotesPos(quotes_index[msg.what])) ? R.drawable.favorites_selected
						: R.drawable.favorites_unselected);
				tx_view.setText(selectedPage + 1 == noOfQuotes_to_show ? months[myApplication.item_month[0]]
						+ " "
						+ myApplication.item_day[0]
						: diffDays - showRemainingQuotes + "");
			} catch (Exception ex) {
				Log.e(TAG, "updateFavImage Exception: " + ex);
			}
		}
	};

	/**
	 * Adds a smart banner to mainLayout with a PG content rating extra and unknown gender. Only
	 * message 2 calls it, and only when no banner exists yet.
	 */
	protected void displayAd() {
		try {
			adView = new AdView(this);
			adView.setAdUnitId(myApplication.getAdUnitId());
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			mainLayout.addView(adView);

			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "PG");
			AdRequest adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.setGender(AdRequest.GENDER_UNKNOWN).build();
			adView.loadAd(adRequest);
			// Stay hidden until an ad has actually loaded
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, "displayAd Exception: " + ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			myApplication = MyApplication.getInstance();
			inAppPurchase = InAppPurchase.getInstance();
			inAppPurchase.setContext(DailyActivity.this);
			if (myApplication.getTop_title() == null
					|| myApplication.getApp_icon() == 0) {
				finish();
			}

			// A comma-separated list of image resource ids. An empty string still splits into one
			// empty element, and masterImgArray[0] being empty is what sends image lookup to the
			// per-category map.
			masterImgArray = myApplication.getMasterImgNames().split(",");
			total_length = masterImgArray.length;

			// Returning from a share or the time picker skips the reload, so the current page and
			// counter survive. The flag is cleared right after.
			if (!isShared) {
				try {
					showRemainingQuotes = 0;
					// onResume already runs on the UI thread, so this runnable executes
					// immediately rather than being queued.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							database = DataBaseHelper.getInstance(
									DailyActivity.this, DailyActivity.this);
							// When the file is not loaded yet, nothing is built here;
							// populateQuotes is the interface method the helper can call instead.
							if (database.isLoadDBFile()) {
								populateQuotes();
							}
						}
					});

				} catch (Exception e) {
					myApplication.displayToast(this, "OnResume isShared: " + e,
							Toast.LENGTH_LONG);
					Log.e(TAG, "Exception onResume(): " + e);
					e.printStackTrace();
				}
			}
			isShared = false;
			if (myApplication.isNotification()) {
				alarm_btn.setImageResource(R.drawable.alarm_yes_logo);
			} else {
				alarm_btn.setImageResource(R.drawable.alarm_no_logo);
			}
			// The slide menu is built after 500 ms and the ad and subscription check runs after
			// 1000 ms, both after the layout is in place.
			mHandler.sendEmptyMessageDelayed(6, 500);
			mHandler.sendEmptyMessageDelayed(2, 1000);
			listenIntance = new OnTouchListener();
			myApplication.setFBAppID(myApplication.getFBAppID());
		} catch (Exception e) {
			myApplication
					.displayToast(this, "OnResume Exception: " + e,
							Toast.LENGTH_LONG);
			e.printStackTrace();
		}
	}

	/**
	 * Steps run on the UI thread in this order. Favorites are read after the pager is built, but
	 * the star message queued during the build is handled only after this runnable returns, so it
	 * already sees them.
	 */
	@Override
	public void populateQuotes() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (database != null) {
					database.openDataBase();
				}

				calculateDays(DailyActivity.this, true);
				initializedUIComponents();
				myApplication.readFavtItem();
			}
		});
	}

	/**
	 * The ad is paused before super.onPause. Clearing img_animation forces the next menu action to
	 * rebuild it, and the favorites write is skipped when the favorites screen was just opened.
	 */
	@Override
	public void onPause() {
		try {
			if (adView != null) {
				adView.pause();
			}
			super.onPause();

			layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
			if (!isSlideMenuOpen && img_animation != null) {
				layout_scroll.setVisibility(View.GONE);
				img_animation.setVisibility(View.GONE);
			}
			img_animation = null;
			if (!isFavActivtyCalled) {
				mHandler.sendEmptyMessageDelayed(7, 10);
			}
			isFavActivtyCalled = false;
		} catch (Exception ex) {
			Log.e(TAG, "onPause Exception: " + ex);
		}
	}

	/**
	 * Pending message 2 is removed after the ad is destroyed, so it cannot resume the destroyed
	 * banner or add a new one. The billing helper is disposed and nulled, the app-info service is
	 * stopped and interstitial state is reset.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		mHandler.removeMessages(2);
		super.onDestroy();

		try {
			try {
				Log.d(TAG, "Destroying helper.");
				inAppPurchase = InAppPurchase.getInstance();
				inAppPurchase.setContext(DailyActivity.this);
				if (inAppPurchase.mHelper != null) {
					inAppPurchase.mHelper.disposeWhenFinished();
					inAppPurchase.mHelper = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}

		if (viewPager != null) {
			viewPager.destroyDrawingCache();
			viewPager.buildDrawingCache();
		}

		try {
			Intent intent = new Intent(this, DownloadAppsInfo.class);
			stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ShowInterstitialAds.getInstance().resetAdInfo();
	}

	/**
	 * Request code 10101 belongs to the in-app billing helper, and every other code goes to the
	 * Facebook callback manager. When the helper is null the result is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (10101 != requestCode) {
				Log.d("FacebookSampleActivity", "Facebook session opened");
				// Call onActivityResult of the callbackManager
				mFacebookClass.callbackManager.onActivityResult(requestCode,
						resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult(" + requestCode + ","
						+ resultCode + "," + data);
				inAppPurchase = InAppPurchase.getInstance();
				if (inAppPurchase.mHelper == null)
					return;
				// Pass on the activity result to the helper for handling
				if (!inAppPurchase.mHelper
						.handleActivityResult(requestCode, resultCode, data)) {
					// not handled, so handle it ourselves
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					Log.d(TAG, "onActivityResult handled by IABUtil.");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: OnActivityResult: " + e);
		}
	}

	/**
	 * The phone call listener is unregistered only on back, after super has started finishing the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		HandlePhoneCall.getInstance().UnRegisterListener(this);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * Slides the share list out if it is open (hidden by message 4 after 200 ms), then opens the
	 * slide menu via message 1 after 10 ms.
	 */
	public void onSlideMenu(View v) {
		if (isShareMenuOpen) {
			Animation anim = AnimationUtils
					.loadAnimation(this, R.anim.right_to_left);
			mHandler.sendEmptyMessageDelayed(4, 200);
			share_itemList.startAnimation(anim);
		}
		mHandler.sendEmptyMessageDelayed(1, 10);
	}

	/**
	 * Builds the text for the current page: in story mode the master name and quoted category,
	 * then a dashed line; otherwise "<category> says : " or "<master>: ", then the quoted text and
	 * a Play Store link for this package. position is the clicked row: 0 WhatsApp, 1 Facebook, 2
	 * chooser, 3 clipboard.
	 */
	private void DisplayShareList(int position) {
		try {

			myApplication = MyApplication.getInstance();
			String shareMsg = (myApplication.isStory() ? myApplication
					.getMastername()
					+ ": \""
					+ myApplication.item_cats.get(getQuotesPos(quotes_index[selectedPage]))
					+ "\"\n --------------------------- \n" : (myApplication.isHasCategory() ? myApplication.item_cats.get(getQuotesPos(quotes_index[selectedPage]))
					+ " says " : myApplication.getMastername())
					+ ": ")
					+ " \""
					+ MyApplication.item_details.get(getQuotesPos(quotes_index[selectedPage]))
					+ "\"\n https://play.google.com/store/apps/details?id="
					+ this.getPackageName();

			switch (position) {
			case 0:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
				intent.setType("text/*");
				intent.setPackage("com.whatsapp");

				boolean isInstalled = isAppInstalled(this, "com.whatsapp");
				try {
					if (isInstalled) {
						this.startActivity(intent);
					} else {
						myApplication
								.displayToast(this,
										"Sorry, WhatsApp is not installed in your phone!",
										Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					myApplication.displayToast(this, "Sorry, WhatsApp is not installed in your phone!",
							Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
				// Marks that the activity is being left for sharing, so the next onResume keeps
				// the current quotes. The clipboard case stays on screen and does not set it.
				isShared = true;
				break;
			case 1:
				int image = 0;
				// Image ids cycle by page: with three ids, page 7 uses index 7 % 3 = 1. Without a
				// list, the category's id from the hash map is used.
				if (masterImgArray[0].length() > 0) {
					image = Integer.parseInt(masterImgArray[selectedPage
							% total_length]);
				} else {
					String imgByCat = myApplication.getHashMap().get(
							myApplication.item_cats.get(getQuotesPos(quotes_index[selectedPage])));
					image = Integer.parseInt(imgByCat);
				}
				mFacebookClass = new FacebookClass(DailyActivity.this,
						DailyActivity.this);
				mFacebookClass.facebooklogin(shareMsg, image);
				isShared = true;
				break;
			case 2:
				ShareOnOthers(shareMsg);
				isShared = true;
				break;
			case 3:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData
						.newPlainText("text", shareMsg);
				if (clipboard != null) {
					clipboard.setPrimaryClip(clip);
				}
				myApplication.displayToast(this,
						myApplication.mCopyClipboard,
						Toast.LENGTH_SHORT);
				break;
			}
			// Whatever option was chosen, the share list slides out and message 4 hides it 200 ms
			// later.
			Animation anim = AnimationUtils.loadAnimation(
					DailyActivity.this, R.anim.right_to_left);
			mHandler.sendEmptyMessageDelayed(4, 200);
			share_itemList.startAnimation(anim);

		} catch (Exception e) {
			Log.e(TAG, "DisplayShareList Exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Asks the package manager for the application record, and the not-found exception alone means
	 * the app is absent.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Toggles the share list: if it is open it slides out and the method returns before the
	 * interstitial. Otherwise an open slide menu is slid out first, and the list is rebuilt with a
	 * fresh adapter each time.
	 */
	public void onClickShare(View v) {

		Animation anim = AnimationUtils.loadAnimation(DailyActivity.this,
				R.anim.right_to_left);
		try {

			if (isShareMenuOpen) {
				mHandler.sendEmptyMessageDelayed(4, 200);
				share_itemList.startAnimation(anim);
				isSlideMenuOpen = false;
				return;
			}
			if (isSlideMenuOpen) {
				if (img_animation == null) {
					slideMenuDisplay();
				}
				if (layout_scroll == null) {
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
				}
				img_animation.startAnimation(anim);
				mHandler.sendEmptyMessageDelayed(0, 200);
				layout_scroll.setVerticalScrollBarEnabled(false);
			}

			share_itemList = (ListView) findViewById(R.id.share_itemList_view);
			ArrayList<String> listArray = new ArrayList<String>();
			listArray.addAll(Arrays.asList(myApplication.mShareOptions));
			adapter = new ListAdapter(DailyActivity.this, listArray,
					myApplication.mShareOptionIcon);
			share_itemList.setAdapter(adapter);
			share_itemList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Both flags are cleared before sharing, so the page touch listener
							// and the favorites and alarm buttons work again.
							try {
								isSlideMenuOpen = false;
								isShareMenuOpen = false;
								DisplayShareList(position);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			rightSwipe = AnimationUtils.loadAnimation(this,
					R.anim.left_to_right);

			if (share_itemList != null) {
				share_itemList.startAnimation(rightSwipe);
				share_itemList.setVisibility(View.VISIBLE);
			}
			// isSlideMenuOpen is also set while the share list shows, which blocks AddFavorite and
			// onClickAlarm until it closes.
			isSlideMenuOpen = true;
			isShareMenuOpen = true;
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
		ShowInterstitialAds.getInstance().showInterstitial();
	}

	/**
	 * Lists every activity that accepts plain-text ACTION_SEND and makes one explicit intent for
	 * each, skipping packages containing the WhatsApp name. For example, three handlers with one
	 * WhatsApp give two intents: the first drives the chooser and the other goes into
	 * EXTRA_INITIAL_INTENTS. No handlers at all shows nothing, and only WhatsApp shows the toast.
	 */
	private void ShareOnOthers(String content) {
		try {
			List<Intent> targetShareIntents = new ArrayList<Intent>();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			List<ResolveInfo> resInfos = getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			if (!resInfos.isEmpty()) {
				for (ResolveInfo resInfo : resInfos) {
					String packageName = resInfo.activityInfo.packageName;

					if (packageName.contains("com.whatsapp")) {
						continue;
					}

					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName,
							resInfo.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/*");
					intent.putExtra(Intent.EXTRA_TEXT, content);
					intent.setPackage(packageName);
					targetShareIntents.add(intent);
				}
				if (!targetShareIntents.isEmpty()) {
					Intent chooserIntent = Intent.createChooser(
							targetShareIntents.remove(0), "Share via");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetShareIntents
									.toArray(new Parcelable[] {}));
					startActivity(chooserIntent);
				} else {
					myApplication.displayToast(this, "Do not Have Intent",
							Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "ShareOnOthers Exception: " + ex);
		}
		ShowInterstitialAds.getInstance().showInterstitial();
	}

	/**
	 * Ignored while a menu is open. Toggles the current quote's position in favorites, and the
	 * change is saved later by message 7 from onPause.
	 */
	public void AddFavorite(View view) {
		if (isSlideMenuOpen)
			return;
		try {

			int pos = getQuotesPos(quotes_index[selectedPage]);
			if (myApplication.isFavItem.contains(pos)) {
				// Boxing selects remove(Object), so the value pos is removed rather than an
				// element at index pos on a list.
				myApplication.isFavItem.remove(Integer.valueOf(pos));
				myApplication.displayToast(this, "Quote removed from Favorites.", Toast.LENGTH_LONG);
			} else{
				myApplication.isFavItem.add(pos);
				myApplication.displayToast(this, "Quote added to Favorites.", Toast.LENGTH_LONG);
			}
			favImage.setImageResource(myApplication.isFavItem.contains(pos) ? R.drawable.favorites_selected
					: R.drawable.favorites_unselected);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		ShowInterstitialAds.getInstance().showInterstitial();
	}

	/**
	 * Turning the alarm off happens here. Turning it on goes through TimeActivity, and onResume
	 * refreshes the icon on return; isShared keeps the quotes from reloading.
	 */
	public void onClickAlarm(View v) {
		if (isSlideMenuOpen)
			return;
		try {
			if (myApplication.isNotification()) {
				alarm_btn.setImageResource(R.drawable.alarm_no_logo);
				myApplication.setNotification(false);
			} else {
				isShared = true;
				Intent timePicker = new Intent(DailyActivity.this,
						TimeActivity.class);
				startActivity(timePicker);
			}
			ShowInterstitialAds.getInstance().showInterstitial();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the same ViewPager but gives it a new adapter and listener on each call, and resets
	 * tmpPosition so swipe counting restarts.
	 */
	private void initializedUIComponents() {
		try {
			tmpPosition = noOfQuotes_to_show;
			favImage = (ImageButton) findViewById(R.id.start_logo);

			tx_view = (TextView) findViewById(R.id.date);
			tx_view.setTypeface(tf_italic);

			TextView top_title = (TextView) findViewById(R.id.top_title);
			top_title.setTypeface(tf_regu);
			top_title.setText(myApplication.getTop_title());
			if (viewPager == null) {
				viewPager = (ViewPager) findViewById(R.id.viewPager);
			}

			MyPagerAdapter adapter = new MyPagerAdapter();
			adapter.setContext(this);
			viewPager.setAdapter(adapter);

			// The index equals the page count, one past the last page, and ViewPager clamps it to
			// the last page: with 5 quotes, page 4 is shown.
			viewPager.setCurrentItem(noOfQuotes_to_show);
			viewPager.destroyDrawingCache();
			// The star message indexes quotes_index by the page number, so it is sent only when
			// there are quotes.
			if (quotes_index.length > 0) {
				updateFavImage.sendEmptyMessage(selectedPage);
			}
			viewPager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						int pageState = ViewPager.SCROLL_STATE_IDLE;

						@Override
						public void onPageSelected(int pos) {
							selectedPage = pos;
							// Only a swipe that reached the settling state changes the
							// counter. Moving to a lower index adds one, a higher index subtracts
							// one, and the same page leaves it unchanged. setCurrentItem calls do
							// not count.
							if (pageState == ViewPager.SCROLL_STATE_SETTLING) {
								pageState = ViewPager.SCROLL_STATE_IDLE;
								if (pos < tmpPosition) {
									showRemainingQuotes++;
								} else if (tmpPosition == pos) {

								} else {
									showRemainingQuotes--;
								}
								tmpPosition = pos;
							}
							updateFavImage.sendEmptyMessage(selectedPage);
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// A drag that ends in a page change passes through SETTLING before
							// onPageSelected, which is what the counting check above relies on.
							pageState = state;
						}
					});

			RelativeLayout star_btn = (RelativeLayout) findViewById(R.id.layout_home);
			star_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShowInterstitialAds.getInstance().showInterstitial();
					closeSlideMenu();
				}
			});

			RelativeLayout favItem_btn = (RelativeLayout) findViewById(R.id.layout_favtItem);
			favItem_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isSlideMenuOpen = false;
					// An empty favorites list closes the menu and shows an info message. Otherwise
					// the flag keeps onPause from writing favorites while the favorites screen
					// reads them.
					if (myApplication.isFavItem.size() == 0) {
						closeSlideMenu();
						myApplication.displayFavtInfo(false,
								DailyActivity.this, DailyActivity.this);
					} else {
						isFavActivtyCalled = true;
						myApplication.readFavtItem();
						Intent favItem = new Intent(DailyActivity.this,
								MyFavoriteActivity.class);
						startActivity(favItem);
						ShowInterstitialAds.getInstance().showInterstitial();
					}
				}
			});

			RelativeLayout rateApp_btn = (RelativeLayout) findViewById(R.id.layout_rateApp);
			rateApp_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeSlideMenu();
					myApplication = MyApplication.getInstance();
					myApplication.displayDialog(DailyActivity.this);
					ShowInterstitialAds.getInstance().showInterstitial();
				}
			});

		} catch (Exception e) {
			myApplication.displayToast(this, "initializedUICOmponents: " + e,
					Toast.LENGTH_SHORT);
			Log.e(TAG, "Excet initializedUI: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * If the animation cannot start, for example after onPause set img_animation to null, the
	 * catch rebuilds the menu through slideMenuDisplay and starts the animation again.
	 */
	private void closeSlideMenu() {
		Animation anim = null;
		try {
			isSlideMenuOpen = false;
			anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
			img_animation.startAnimation(anim);
			mHandler.sendEmptyMessageDelayed(0, 200);
		} catch (Exception ex) {
			layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
			slideMenuDisplay();
			img_animation.startAnimation(anim);
			layout_scroll.setVerticalScrollBarEnabled(false);
			Log.e(TAG, "closeSlideMenu Exception:" + ex);
		}
	}

	
	/**
	 * Pages hold the quote text, an optional category label, edge arrows and a background image.
	 * The adapter keeps no saved state, and getItemPosition returning POSITION_NONE makes every
	 * page be recreated on a data change.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private final String LOG_TAG = getClass().getName();
		private Context mContext;
		private ImageView master_image, arrow_right, arrow_left;
		private View view;
		private LayoutInflater inflater = null;

		@Override
		public int getCount() {
			// A selectedPage of -1 is turned into the last page index whenever the pager asks for
			// the count.
			if (selectedPage == -1) {
				selectedPage = noOfQuotes_to_show - 1;
			}
			return noOfQuotes_to_show;
		}

		public void setContext(Context context) {
			this.mContext = context;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// The inflater is fetched only before the first page exists, and every page is
				// then inflated from it.
				if (view == null) {
					inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				// Inflated without a parent and attached to the container explicitly below.
				// destroyItem removes it again, and the view itself is the key object checked in
				// isViewFromObject.
				view = inflater.inflate(R.layout.layout_text, null);
				view.findViewById(R.id.layout_to_click).setOnTouchListener(
						listenIntance);
				view.findViewById(R.id.layout_toClick).setOnTouchListener(
						listenIntance);
				view.findViewById(R.id.layout_clickable).setOnTouchListener(
						listenIntance);


				TextView text_item = (TextView) view
						.findViewById(R.id.text_item);
				text_item.setTypeface(tf_bold);
				text_item.setText(MyApplication.item_details.get(getQuotesPos(quotes_index[position])).trim());

				if (myApplication.isHasCategory()) {
					TextView category_name = (TextView) view
							.findViewById(R.id.category_name);
					category_name.setTypeface(tf_regu);
					category_name.setVisibility(View.VISIBLE);
					category_name.setText(myApplication.item_cats.get(getQuotesPos(quotes_index[position]))
							+ (myApplication.isStory() ? "" : " Says"));
				}

				master_image = (ImageView) view
						.findViewById(R.id.master_image);

				arrow_right = (ImageView) view.findViewById(R.id.arrow_right);
				arrow_right.setBackgroundResource(myApplication.getArrow_right_image());
				
				arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
				arrow_left.setBackgroundResource(myApplication.getArrow_left_image());
				
				// Arrows are hidden at the ends: no right arrow on the last page, no left arrow on
				// page 0. The last page also refreshes the star and date.
				if (noOfQuotes_to_show == (position + 1)) {
					arrow_right.setVisibility(View.INVISIBLE);
					updateFavImage.sendEmptyMessage(selectedPage);
				} else {
					arrow_right.setVisibility(View.VISIBLE);
				}

				if (position == 0) {
					arrow_left.setVisibility(View.INVISIBLE);
				}

				Bitmap bitmap = null;
				System.gc();
				// Images cycle through the id list by position, for example position 4 with three
				// ids uses 4 % 3 = 1. An empty list falls back to the image mapped to the quote's
				// category.
				if (masterImgArray[0].length() > 0) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							Integer.parseInt(masterImgArray[position
									% total_length]));
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), Integer
							.parseInt(myApplication.getHashMap().get(
									myApplication.item_cats.get(getQuotesPos(quotes_index[position])))));
				}
				if (bitmap != null) {
					master_image.setImageBitmap(MyApplication.getInstance().scaleBitmap(bitmap));
				}

				master_image.setScaleType(ImageView.ScaleType.FIT_XY);
				container.addView(view);
				return view;
			} catch (Exception e) {
				myApplication.displayToast(DailyActivity.this,
						"Instantiate Item: " + e, Toast.LENGTH_SHORT);
				Log.e(LOG_TAG, "Exception occured: " + e.toString());
				return null;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	/**
	 * A touch on a page while either menu is open slides that menu out and hides it 200 ms later
	 * through mHandler. Returning false leaves the event unconsumed.
	 */
	private class OnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isSlideMenuOpen || isShareMenuOpen) {
				try {
					isSlideMenuOpen = false;
					Animation anim = AnimationUtils.loadAnimation(
							DailyActivity.this, R.anim.right_to_left);
					if (isShareMenuOpen) {
						mHandler.sendEmptyMessageDelayed(4, 200);
						share_itemList.startAnimation(anim);
					} else {
						layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
						if (img_animation == null) {
							slideMenuDisplay();
						}
						img_animation.startAnimation(anim);
						layout_scroll.setVerticalScrollBarEnabled(false);
						mHandler.sendEmptyMessageDelayed(0, 200);
					}
					isShareMenuOpen = false;
				} catch (Exception e) {
					Log.e(TAG, "OnTouchListener Exception: " + e);
				}
			}
			return false;
		}
	}
}
