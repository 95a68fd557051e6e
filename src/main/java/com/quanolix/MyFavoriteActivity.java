/*
 * Shows the user's favorite quotes one per page in a swipeable pager, with a slide-in side menu, a
 * slide-in share list, a banner ad and an alarm toggle. MyApplication holds the shared data:
 * isFavItem lists the item index of each favorite, and item_details and item_cats hold each item's
 * text and category, read by mapping a page index through isFavItem. onResume loads the data,
 * builds the side menu and calls initializedUIComponents, which installs a fresh MyPagerAdapter.
 * The flags isSlideMenuOpen, isShareMenuOpen, isShared and isFavtWriteDone coordinate the menus,
 * skip a rebuild on return from a share or the alarm screen, and decide when favorites are written
 * back. Work that must wait, such as hiding a menu after its animation, showing ads and writing
 * favorites, is posted as numbered messages to mHandler.
 */
package com.quanolix;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.graphics.Typeface;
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
import com.quanolix.moreapps.FacebookClass;
import com.quanolix.moreapps.Utility;
import com.db.DataBaseHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFavoriteActivity extends Activity implements PopulateDataInterface {
    final String TAG = getClass().getName();
    /**
     * Set when favorites have already been written, or when leaving for a share or the alarm
     * screen, so that onUserLeaveHint skips its own write; onUserLeaveHint clears it again
     * afterwards.
     */
    private boolean isFavtWriteDone;
    private ListView share_itemList;
    private ListAdapter adapter;
    /**
     * True while the share list is shown; touches on a page, the share button and the menu button
     * check it to animate the list out first.
     */
    private boolean isShareMenuOpen;
    /**
     * Also set while the share list is open, so AddFavorite and onClickAlarm ignore taps while
     * either menu covers the page.
     */
    public boolean isSlideMenuOpen = false;
    /**
     * Root of the side menu, looked up lazily by slideMenuDisplay; onPause resets it to null so
     * the next slideMenuDisplay call looks it up again and refills the menu list.
     */
    private RelativeLayout img_animation;
    ScrollView layout_scroll;
    // slide-in animation for the menus
    private Animation rightSwipe;
    private AdView adView;
    private Utility mUtility;
    private DataBaseHelper database;
    private OnTouchListener listenIntance;
    // Image display on viewPager
    private ViewPager viewPager;
    /**
     * -1 means no page chosen yet; MyPagerAdapter.getCount replaces it with the last page index
     * the first time the pager asks for its count.
     */
    private int selectedPage = -1;
    /**
     * Number of favorites, refreshed from isFavItem.size() whenever the pager is rebuilt; the
     * adapter uses it as its page count and for the arrow rules.
     */
    private int total_favt;
    /**
     * Number of comma-separated entries in masterImgArray, used as the modulus that cycles pages
     * through the images.
     */
    private int total_length;
    private MyApplication myApplication;
    /**
     * Set when the user leaves for WhatsApp, Facebook, another app or the alarm screen, so the
     * next onResume keeps the current pager instead of rebuilding it; onResume then clears it.
     */
    private boolean isShared = false;
    /**
     * Resource ids taken from a comma-separated string; when the first entry is empty, images are
     * picked by category instead (see instantiateItem).
     */
    private String[] masterImgArray;
    private ImageButton alarm_btn;
    private FacebookClass mFacebookClass;
    private Typeface tf_bold;
    private Typeface tf_italic;
    private Typeface tf_regu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mUtility = Utility.getInstance();
        myApplication = MyApplication.getInstance();
        myApplication.setDataName();
        alarm_btn = (ImageButton) findViewById(R.id.alarm_logo);
        loadFont();
    }

    /**
     * Runs the delayed steps by message code: 0 hides the side menu, 1 slides it in, 2 shows or
     * removes the banner ad, 4 hides the share list, 5 writes favorites, 6 sets the write and
     * share flags, 7 reports the favorites state and writes them, and 51 re-enables the menu
     * scroll bar.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        isSlideMenuOpen = false;
                        // The menu root may have been cleared by onPause, so it is looked up and
                        // filled again before being hidden.
                        if (img_animation == null) {
                            slideMenuDisplay();
                        }
                        layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
                        layout_scroll.setVisibility(View.GONE);
                        img_animation.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Opens the side menu: the view is made visible in the same step as the
                        // animation starts, and message 51 turns its scroll bar on 250 ms later,
                        // once the slide has run.
                        rightSwipe = AnimationUtils.loadAnimation(MyFavoriteActivity.this, R.anim.left_to_right);
                        if (img_animation == null) {
                            slideMenuDisplay();
                        }
                        layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
                        img_animation.startAnimation(rightSwipe);
                        mHandler.sendEmptyMessageDelayed(51, 250);
                        img_animation.setVisibility(View.VISIBLE);
                        layout_scroll.setVisibility(View.VISIBLE);
                        isSlideMenuOpen = true;
                        break;
                    case 2:
                        SharedPreferences mSharedPreferences = myApplication.getSharedPreferences();
                        // Subscribers get the banner destroyed and hidden; everyone else has an
                        // existing banner resumed, or a new one created on the first pass.
                        boolean isSubscription = mSharedPreferences.getBoolean("IsSubscriptionDone", false);
                        if (isSubscription) {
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
                    case 4:
                        // Hiding is posted 200 ms after the slide-out animation starts, so the
                        // list stays visible while it animates away.
                        if (share_itemList != null) {
                            isShareMenuOpen = false;
                            share_itemList.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        myApplication = MyApplication.getInstance();
                        myApplication.writeFavItem();
                        break;
                    case 6:
                        try {
                            isFavtWriteDone = true;
                            isShared = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        // Sent by AddFavorite when the last favorite is removed, instead of
                        // rebuilding an empty pager.
                        myApplication.displayFavtInfo(true, MyFavoriteActivity.this, MyFavoriteActivity.this);
                        myApplication = MyApplication.getInstance();
                        myApplication.writeFavItem();
                        break;
                    case 51:
                        layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
                        layout_scroll.setVerticalScrollBarEnabled(true);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
    };


    /*
     * Display left menu on user request.
     */
    protected void slideMenuDisplay() {
        try {
            if (img_animation == null) {
                img_animation = (RelativeLayout) findViewById(R.id.anim_layout);
                LinearLayout ll = (LinearLayout) findViewById(R.id.listIds);
                RelativeLayout removeAdsFree = (RelativeLayout) findViewById(R.id.layout_adFree);
                removeAdsFree.setVisibility(View.GONE);
                View adFree_line = findViewById(R.id.layout_adFree_line);
                adFree_line.setVisibility(View.GONE);
                ll.removeAllViews();
                mUtility.listView(this, null, this, ll);
            } else {
                if (!isSlideMenuOpen) {
                    layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
                    img_animation.setVisibility(View.GONE);
                    layout_scroll.setVisibility(View.GONE);
                }
            }
            if (mUtility.adapter != null) {
                mUtility.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "slideMenuDisplay Exception" + e);
        }
    }

    /**
     * Both attempts load the same asset; if both fail, the three typefaces stay null and the text
     * views keep their default font.
     */
    private void loadFont() {
        try {
            tf_bold = Typeface.createFromAsset(this.getAssets(), "myfont.ttf");
            // load Italic font
            tf_italic = Typeface.createFromAsset(this.getAssets(), "myfont.ttf");
            // load Regular font
            tf_regu = Typeface.createFromAsset(this.getAssets(), "myfont.ttf");
        } catch (Exception e) {
            Log.e(TAG, "loadFont Exception: " + e);
            try {
                tf_bold = Typeface.createFromAsset(this.getAssets(), "myfont.ttf");
                // load Italic font
                tf_italic = Typeface.createFromAsset(this.getAssets(), "myfont.ttf");
                // load Regular font
                tf_regu = Typeface.createFromAsset(this.getAssets(), "myfont.ttf");
            } catch (Exception e2) {
                Log.e(TAG, "loadFont Exception: " + e2);
            }
        }
    }

    /**
     * displayAd() this method display the bottom Banner adds.
     */
    protected void displayAd() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(myApplication.getAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout mContainer = (LinearLayout) findViewById(R.id.mainLayout);
            mContainer.addView(adView);
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "PG");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .setGender(AdRequest.GENDER_UNKNOWN)
                    .build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
            // The listener makes the banner visible again once an ad has loaded.
            adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "displayAd Exception: " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            myApplication = MyApplication.getInstance();
            if (myApplication.getTop_title() == null || myApplication.getApp_icon() == 0) {
                finish();
            }
            // For example "11,12,13" gives three entries and total_length 3.
            masterImgArray = myApplication.getMasterImgNames().split(",");
            total_length = masterImgArray.length;

            if (!isShared) {
                try {
                    // An empty quote list means the data has not been loaded; when the database
                    // file is available, populateQuotes opens it and builds the pager on the UI
                    // thread.
                    if (MyApplication.item_details.size() == 0) {
                        database = DataBaseHelper.getInstance(this, this);
                        boolean isDb = database.isLoadDBFile();
                        if (isDb) {
                            populateQuotes();
                        }
                    }

                    slideMenuDisplay();

                    myApplication.readFavtItem();
                    total_favt = myApplication.isFavItem.size();
                    // Passes the favorite count as the start page; ViewPager clamps an index past
                    // the end to the last page, so with 4 favorites page index 4 opens page 3.
                    initializedUIComponents(total_favt);
                } catch (Exception e) {
                    myApplication.displayToast(this, "OnResume: " + e, Toast.LENGTH_SHORT);
                    Log.e(TAG, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }
            // Cleared here so only the one resume after a share skips the rebuild.
            isShared = false;
            myApplication.setAlaram(this);
            if (myApplication.isNotification()) {
                alarm_btn.setImageResource(R.drawable.alarm_yes_logo);
            } else {
                alarm_btn.setImageResource(R.drawable.alarm_no_logo);
            }
            // The ad decision runs one second later through message 2; onDestroy removes any
            // pending copy.
            mHandler.sendEmptyMessageDelayed(2, 1000);

            // A new listener is created on each resume; pages read this field when they are
            // instantiated, and all three tap areas of each page use it to close the open menu.
            listenIntance = new OnTouchListener();

            myApplication.setFBAppID(myApplication.getFBAppID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void populateQuotes() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (database != null) {
                    database.openDataBase();
                }
                initializedUIComponents(total_favt);
            }
        });
    }

    @Override
    public void onPause() {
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(2);
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HandlePhoneCall.getInstance().UnRegisterListener(this);
        }
        if (viewPager != null) {
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (10101 != requestCode) {
                Log.d("FacebookSampleActivity", "Facebook session opened");
                mFacebookClass.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: OnActivityResult: " + e);
        }

    }

    @Override
    public void onBackPressed() {
        isFavtWriteDone = true;
        mHandler.sendEmptyMessageDelayed(5, 1);
        ShowInterstitialAds.getInstance().showInterstitial();
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        if (!isFavtWriteDone) {
            isFavtWriteDone = true;
            mHandler.sendEmptyMessageDelayed(5, 1);
        }
        super.onUserLeaveHint();
        isFavtWriteDone = false;
    }

    /**
     * onSlideMenu() this method Slide the side menu when user click on Menu button from Action bar.
     *
     * @param v
     */
    public void onSlideMenu(View v) {
        if (isShareMenuOpen) {
            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            mHandler.sendEmptyMessageDelayed(4, 200);
            share_itemList.startAnimation(rightSwipe);
        }
        mHandler.sendEmptyMessageDelayed(1, 10);
    }

    /**
     * DisplayShareList() this method shares the current quote with the selected option.
     */
    private void DisplayShareList(int shareItem) {
        try {
            myApplication = MyApplication.getInstance();
            String shareText;
            // Three prefixes: a story gives the master name, the quoted category and a dashed
            // separator line; with categories but no story, a category such as Wisdom gives Wisdom
            // says : then the quote; otherwise the master name and a colon.
            String story = myApplication.isStory() ? myApplication.getMastername() + ": \"" + myApplication.item_cats.get(
                    getPosition(selectedPage)) + "\"\n --------------------------- \n" : (myApplication.isHasCategory() ? myApplication.item_cats.get(
                    getPosition(selectedPage)) + " says " : myApplication.getMastername()) + ": ";
            shareText = story + "\"" + MyApplication.item_details.get(getPosition(selectedPage)) + "\" \n" + " https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent intent = null;
            boolean found;
            switch (shareItem) {
                // Share on WhatsApp
                case 0:
                    isFavtWriteDone = true;
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.setType("text/*");
                    intent.setPackage("com.whatsapp");
                    // Checks the package before starting the intent; the inner catch covers a
                    // start that still fails, with the same message shown to the user.
                    found = isAppInstalled(this, "com.whatsapp");
                    if (found) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            // catch any exception if it comes, safe side to do.
                            myApplication.displayToast(this, "Sorry, WhatsApp is not installed in your phone!", Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        }
                    } else {
                        myApplication.displayToast(this, "Sorry, WhatsApp is not installed in your phone!", Toast.LENGTH_SHORT);
                    }
                    isShared = true;
                    break;
                // Share on FaceBook
                case 1:
                    isFavtWriteDone = true;
                    int facebook_img;
                    // Same image rule as the pager: with images listed, page 4 of 3 images uses
                    // index 4 % 3 = 1; otherwise the category's drawable id is looked up in the
                    // hash map and parsed.
                    if (masterImgArray[0].length() > 0) {
                        facebook_img = Integer.parseInt(masterImgArray[selectedPage % total_length]);
                    } else {
                        String imgDraw = myApplication.getHashMap().get(myApplication.item_cats.get(getPosition(selectedPage)));
                        facebook_img = Integer.parseInt(imgDraw);
                    }
                    mFacebookClass = new FacebookClass(this, this);
                    mFacebookClass.facebooklogin(shareText, facebook_img);
                    isShared = true;
                    break;
                // Share on Any other Intent
                case 2:
                    isFavtWriteDone = true;
                    ShareOnOthers(shareText);
                    isShared = true;
                    break;
                // Copy to Clipboard
                case 3:
                    // Copying stays in this activity, so isShared is not set and the next resume
                    // rebuilds the pager as usual.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", shareText);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    myApplication.displayToast(this, myApplication.mCopyClipboard, Toast.LENGTH_SHORT);
                    break;
            }
            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            mHandler.sendEmptyMessageDelayed(4, 200);
            share_itemList.startAnimation(rightSwipe);

        } catch (Exception e) {
            Log.e(TAG, "DisplayShareList Exception:  " + e);
            e.printStackTrace();
        }
    }

    /**
     * Asks PackageManager for the application info; it reports false only when the package name is
     * not found, and any other exception propagates to the caller.
     */
    public static boolean isAppInstalled(Context c, String packageName) {
        try {
            c.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Works as a toggle: when the share list is open it slides out and the method returns without
     * an interstitial. Otherwise an open side menu is animated out first, the list is rebuilt from
     * mShareOptions and mShareOptionIcon with a fresh adapter, and it slides in with both menu
     * flags set.
     */
    public void onClickShare(View v) {
        Animation share_rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        try {
            if (isShareMenuOpen) {
                mHandler.sendEmptyMessageDelayed(4, 200);
                share_itemList.startAnimation(share_rightSwipe);
                // Only Resources.NotFoundException from the animation or list lookups is caught
                // here.
                isSlideMenuOpen = false;
                return;
            } else if (isSlideMenuOpen) {
                if (img_animation != null) {
                    layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
                    img_animation.startAnimation(share_rightSwipe);
                    mHandler.sendEmptyMessageDelayed(0, 200);
                    layout_scroll.setVerticalScrollBarEnabled(false);
                }
            }
            share_itemList = (ListView) findViewById(R.id.share_itemList_view);
            ArrayList<String> arrayList = new ArrayList<String>();
            // The share labels are copied into a list the adapter can hold.
            arrayList.addAll(Arrays.asList(myApplication.mShareOptions));

            adapter = new ListAdapter(this, arrayList, myApplication.mShareOptionIcon);
            share_itemList.setAdapter(adapter);

            share_itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    try {
                        isSlideMenuOpen = false;
                        isShareMenuOpen = false;
                        DisplayShareList(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rightSwipe = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
            if (share_itemList != null) {
                share_itemList.startAnimation(rightSwipe);
                share_itemList.setVisibility(View.VISIBLE);
            }
            isSlideMenuOpen = true;
            isShareMenuOpen = true;
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }
        ShowInterstitialAds.getInstance().showInterstitial();
    }


    /**
     * ShareOnOthers() This method share our Quotes on any other App (mail, sms, Bluetooth,etc)
     */
    private void ShareOnOthers(String text) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent();
                    String packageName = info.activityInfo.packageName;
                    if (packageName.contains("com.facebook.katana") || packageName.contains("com.whatsapp")) {
                        continue;
                    }
                    targetedShare.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    targetedShare.setAction(Intent.ACTION_SEND);
                    targetedShare.setType("text/*");
                    targetedShare.putExtra(Intent.EXTRA_TEXT, text);
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
                if (!targetedShareIntents.isEmpty()) {
                    // Removing the first intent keeps it from appearing twice, once as the main
                    // intent and again in the initial list.
                    Intent mainIntent = targetedShareIntents.remove(0);
                    Intent chooserIntent = Intent.createChooser(mainIntent, "Share via");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                } else {
                    myApplication.displayToast(this, "Do not Have Intent", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ShareOnOthers Exception: " + e);
        }
        ShowInterstitialAds.getInstance().showInterstitial();
    }

    /*
   * AddFavorite() this method removes the current quote from favorites.
   */
    public void AddFavorite(View v) {
        if (isSlideMenuOpen) {
            return;
        }
        total_favt = myApplication.isFavItem.size();
        myApplication.isFavItem.remove(selectedPage);
        if (total_favt == 1) {
            mHandler.sendEmptyMessageDelayed(7, 1);
        } else {
            // The pager is rebuilt on the previous page, and selectedPage is set to it. For
            // example, removing page 3 rebuilds at 2. Removing page 0 rebuilds at 0.
            selectedPage = Math.max(selectedPage - 1, 0);
            initializedUIComponents(selectedPage);
            myApplication.displayToast(this, "Quote removed from Favorites.", Toast.LENGTH_LONG);
        }
        ShowInterstitialAds.getInstance().showInterstitial();
    }


    /**
     * Ignored while a menu is open. With notifications on, a tap turns them off and swaps the
     * icon; with them off, it opens TimeActivity, with the flags set so the return skips the pager
     * rebuild and leaving skips the favorites write.
     */
    public void onClickAlarm(View view) {
        if (isSlideMenuOpen) {
            return;
        }
        try {
            if (myApplication.isNotification()) {
                alarm_btn.setImageResource(R.drawable.alarm_no_logo);
                myApplication.setNotification(false);
            } else {
                isShared = true;
                isFavtWriteDone = true;
                Intent mAlarmIntent = new Intent(MyFavoriteActivity.this, TimeActivity.class);
                startActivity(mAlarmIntent);
            }
            ShowInterstitialAds.getInstance().showInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a pager page to an item index; for example, with isFavItem holding 5 and 12, page 1
     * maps to item 12 in item_details and item_cats.
     */
    private int getPosition(int intPos) {
        return myApplication.isFavItem.get(intPos);
    }

    @SuppressLint("SetTextI18n")
    private void initializedUIComponents(int intPos) {
        try {
            final TextView date_view = (TextView) findViewById(R.id.date);
            date_view.setTypeface(tf_italic);

            TextView top_title = (TextView) findViewById(R.id.top_title);
            top_title.setTypeface(tf_regu);
            top_title.setText("My Favorites");
            total_favt = myApplication.isFavItem.size();

            // Instantiate a ViewPager and a PagerAdapter.
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            MyPagerAdapter pagerAdapter = new MyPagerAdapter();
            pagerAdapter.setContext(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(intPos);
            // An unset selectedPage is set during setAdapter by getCount, so the counter shows the
            // last favorite until a page is selected.
            date_view.setText("" + (selectedPage + 1));
            viewPager.destroyDrawingCache();
            // Because getItemPosition returns POSITION_NONE, this makes the pager recreate every
            // page from the new data.
            pagerAdapter.notifyDataSetChanged();

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectedPage = position;
                    date_view.setText("" + (selectedPage + 1));
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            ImageView image_atHome = (ImageView) findViewById(R.id.image_atHome);
            image_atHome.setVisibility(View.GONE);

            ImageView image_atFavorite = (ImageView) findViewById(R.id.image_atFavorite);
            image_atFavorite.setVisibility(View.VISIBLE);

            RelativeLayout home_layout = (RelativeLayout) findViewById(R.id.layout_home);
            // Home returns to the previous screen by finishing this activity, after an
            // interstitial.
            home_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowInterstitialAds.getInstance().showInterstitial();
                    layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
                    layout_scroll.setVerticalScrollBarEnabled(false);
                    finish();
                }
            });

            // Already on favorites: just close the side menu
            RelativeLayout layout_favtItem = (RelativeLayout) findViewById(R.id.layout_favtItem);
            layout_favtItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowInterstitialAds.getInstance().showInterstitial();
                    closeSlideMenu();
                }
            });

            // Closes the side menu and opens the app's rating dialog from MyApplication.
            RelativeLayout rate_final_layout = (RelativeLayout) findViewById(R.id.layout_rateApp);
            rate_final_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ShowInterstitialAds.getInstance().showInterstitial();
                    closeSlideMenu();
                    myApplication = MyApplication.getInstance();
                    myApplication.displayDialog(MyFavoriteActivity.this);
                }
            });
        } catch (Exception e) {
            myApplication.displayToast(this, "initializedUICOmponents: " + e, Toast.LENGTH_SHORT);
            Log.e(TAG, "initializedUIC: " + e);
            e.printStackTrace();
        }
    }

    /**
     * closeSlideMenu() This method close the side menu.
     */
    private void closeSlideMenu() {
        Animation rightSwipe = null;
        try {
            isSlideMenuOpen = false;
            rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            img_animation.startAnimation(rightSwipe);
            mHandler.sendEmptyMessageDelayed(0, 200);
            layout_scroll.setVerticalScrollBarEnabled(false);
        } catch (Exception e) {
            Log.e(TAG, "closeSlideMenu Exception: " + e);
            layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
            slideMenuDisplay();
            img_animation.startAnimation(rightSwipe);
            layout_scroll.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * Builds one page per favorite from layout_text. Every page is recreated on each data change
     * because getItemPosition returns POSITION_NONE, and no state is saved or restored.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private final String LOG_TAG = getClass().getName();
        private View view;
        private LayoutInflater inflater = null;
        private ImageView master_image;
        private ImageView arrow_right;
        private ImageView arrow_left;
        private Context mContext;

        @Override
        public int getCount() {
            if (selectedPage == -1) {
                selectedPage = total_favt - 1;
            }
            return total_favt;
        }

        public void setContext(Context context) {
            mContext = context;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                if (view == null) {
                    inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                }
                view = inflater.inflate(R.layout.layout_text, null);

                view.findViewById(R.id.layout_to_click).setOnTouchListener(listenIntance);
                view.findViewById(R.id.layout_toClick).setOnTouchListener(listenIntance);
                view.findViewById(R.id.layout_clickable).setOnTouchListener(listenIntance);

                TextView quoteTextView = (TextView) view.findViewById(R.id.text_item);
                quoteTextView.setTypeface(tf_bold);
                // Get the quote text of this favorite
                String quoteText = MyApplication.item_details.get(getPosition(position));
                quoteTextView.setText(quoteText.trim());

                if (myApplication.isHasCategory()) {
                    TextView category_name = (TextView) view.findViewById(R.id.category_name);
                    category_name.setTypeface(tf_regu);
                    category_name.setVisibility(View.VISIBLE);
                    // Category pages read, for example, Wisdom Says; stories show the category
                    // name alone.
                    category_name.setText(myApplication.item_cats.get(getPosition(position)) + (myApplication.isStory() ? "" : " Says"));
                }

                master_image = (ImageView) view.findViewById(R.id.master_image);
                arrow_right = (ImageView) view.findViewById(R.id.arrow_right);
                arrow_right.setBackgroundResource(myApplication.getArrow_right_image());
                arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
                arrow_left.setBackgroundResource(myApplication.getArrow_left_image());
                // The right arrow is hidden on the last page and the left arrow on the first; with
                // 3 favorites, page 2 has no right arrow and page 0 has no left arrow.
                if (total_favt == (position + 1) || total_favt == 1) {
                    arrow_right.setVisibility(View.INVISIBLE);
                } else {
                    arrow_right.setVisibility(View.VISIBLE);
                }
                if (position == 0 || total_favt == 1) {
                    arrow_left.setVisibility(View.INVISIBLE);
                }
                System.gc();
                Bitmap bitmap;
                // Images cycle by page modulo total_length when ids are listed; otherwise each
                // category maps to its own drawable id through the hash map.
                if (masterImgArray[0].length() > 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(masterImgArray[position % total_length]));
                } else {
                    String imgDrw = myApplication.getHashMap().get(myApplication.item_cats.get(getPosition(position)));
                    bitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(imgDrw));
                }
                if (bitmap != null) {
                    master_image.setImageBitmap(MyApplication.getInstance().scaleBitmap(bitmap));
                }
                master_image.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(view);
                return view;
            } catch (Exception e) {
                myApplication.displayToast(MyFavoriteActivity.this, "instantiateItem: " + e, Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, "Exception occured: " + e);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the views themselves, so removal and isViewFromObject work on the returned
            // view.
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
     * Taps on a page close whichever menu is open: the share list through message 4, otherwise the
     * side menu through message 0 with its scroll bar turned off. It returns false, so the touch
     * is not consumed and the view still handles it.
     */
    private class OnTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (isSlideMenuOpen || isShareMenuOpen) {
                    isSlideMenuOpen = false;
                    Animation rightSwipe;
                    rightSwipe = AnimationUtils.loadAnimation(MyFavoriteActivity.this, R.anim.right_to_left);
                    if (isShareMenuOpen) {
                        mHandler.sendEmptyMessageDelayed(4, 200);
                        share_itemList.startAnimation(rightSwipe);
                    } else {
                        // The menu root and scroll view may be unset after onPause, so they are
                        // looked up again before the slide-out animation starts.
                        if (img_animation == null) {
                            slideMenuDisplay();
                        }
                        if (layout_scroll == null) {
                            layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
                        }
                        img_animation.startAnimation(rightSwipe);
                        mHandler.sendEmptyMessageDelayed(0, 200);
                        layout_scroll.setVerticalScrollBarEnabled(false);
                    }
                    isShareMenuOpen = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "OnTouchListener Exception: " + e);
            }
            return false;
        }
    }
}
