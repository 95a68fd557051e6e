/*
 * Holds app-wide state for a daily-quote app as a singleton Application. It caches settings kept
 * in a private SharedPreferences file named after the app label, and offers helpers for toasts,
 * dialogs, a progress dialog, logging to a file and bitmap scaling. onCreate works out February's
 * length, seeds a default alarm time, records the screen metrics and schedules the daily alarm
 * that RecieveBroastCast receives. Most getters re-read their key on every call and copy it into a
 * field; setters write through one shared editor and commit synchronously. Favorites and category
 * info are stored as encoded strings in the same preferences.
 */
package com.quanolix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class MyApplication extends Application {

	/**
	 * Log tag built from the runtime class name.
	 */
	private final String TAG = getClass().getName();

	private SharedPreferences sharedPreferences;
	/**
	 * Set to the running Application in onCreate; if getInstance is called before that, it builds
	 * a plain instance with no attached Context.
	 */
	private static MyApplication instance;
	/**
	 * One editor shared by every setter, created lazily by getEditor.
	 */
	private SharedPreferences.Editor editor;

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public ArrayList<String> item_cats = new ArrayList<String>();
	/**
	 * readFavtItem and the receiver both take a modulo by this value. While it is still 0 those
	 * operations throw, and their catch blocks handle the failure.
	 */
	public static int total_record;
	/**
	 * Static list indexed by day offset in the receiver; when it is empty, the receiver opens the
	 * database before reading.
	 */
	public static ArrayList<String> item_details = new ArrayList<String>();
	public String[] item_day;
	public int[] item_month;
	public static int leapYear_noOfFeb;
	private String adUnitId = "";
	private String applicationName = "";
	private String dataBaseName_db = "";
	/**
	 * Default time pieces; setAlaram overwrites this with the stored string split on ':' and
	 * parses only the first two entries.
	 */
	public String[] arrayOfTime = { "8", "31", "AM" };
	private String top_title = null;
	public ArrayList<Integer> isFavItem = new ArrayList<Integer>();
	String no_favt_item = "Currently there are no favorites. Add a quote to Favorites.";
	protected String mCopyClipboard = "Quote successfully copied to clipboard";

	private String dbPath = null;
	protected String[] mShareOptions = { "Share on WhatsApp", "Share on Facebook", "Share on Others",
			"Copy to Clipboard" };

	protected int[] mShareOptionIcon = { R.drawable.watsapp, R.drawable.facebook, R.drawable.share_others,
			R.drawable.copy_clipboard };

	public HashMap<String, String> hashMap = null;
	private ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate() {

		super.onCreate();

		try {

			int year = Calendar.getInstance().get(Calendar.YEAR);
			// Feb has 29 days in any year evenly divisible by four,
			// EXCEPT for centurial years which are not also divisible by 400.
			if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
				leapYear_noOfFeb = 29;
			} else {
				leapYear_noOfFeb = 28;
			}

			// The return value is discarded; the call only refreshes the cached mastername field.
			getMastername();
			// Seeds the stored alarm time, built as "8:31:AM", only when none exists, so setAlaram
			// below always has a value to parse.
			if (getAlaramTime_str().length() == 0) {
				setAlaramTime_str(arrayOfTime[0] + ":" + arrayOfTime[1] + ":" + arrayOfTime[2]);
			}
			// Assigned after the preference calls above, which use this object directly rather
			// than getInstance.
			instance = this;

			// Metrics are captured once here; getWidthScreen and scaleBitmap depend on it.
			if (displayMetrics == null) {
				displayMetrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				if (windowManager != null) {
					windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sits outside the try so the alarm is scheduled even if the setup above fails; setAlaram
		// catches its own errors.
		setAlaram(this);
	}

	/**
	 * Picks the database file name: a stored dataBaseName_db wins, otherwise the sanitized app
	 * label is used. For example, "quotes" becomes "quotes.db", and an app label "Daily Words"
	 * becomes "Daily_Words.db".
	 */
	public void setDataName() {

		if (getDataBaseName_db() != null && getDataBaseName_db().trim().length() > 0) {
			setDataBaseName(getDataBaseName_db() + ".db");
		} else {
			setDataBaseName(getApplicationName() + ".db");
		}
	}

	public String getTop_title() {
		// Read once and cached in the field; the built-in title is used only when the key was
		// never stored.
		if (top_title == null) {
			top_title = getSharedPreferences().getString("top_title", "Master Say's");
		}
		return top_title;
	}

	public void setTop_title(String top_title) {

		getEditor().putString("top_title", top_title);
		getEditor().commit();

		this.top_title = top_title;
	}

	private int app_icon;

	public int getApp_icon() {
		// 0 is returned when no icon resource id has been stored.
		app_icon = getSharedPreferences().getInt("app_icon", 0);
		return app_icon;
	}

	public void setApp_icon(int app_icon) {

		getEditor().putInt("app_icon", app_icon);
		getEditor().commit();

		this.app_icon = app_icon;
	}

	public String getDbPath() {
		// Cached after the first read, unlike getDBFilePath, which reads its own separate
		// "DBFilePath" key on every call.
		if (dbPath == null) {
			dbPath = getSharedPreferences().getString("dbPath", "");
		}
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		getEditor().putString("dbPath", dbPath);
		getEditor().commit();
		this.dbPath = dbPath;
	}

	// database file path
	public String getDBFilePath() {
		return getSharedPreferences().getString("DBFilePath", "");
	}

	public void setDBFilePath(String dbPath) {
		getEditor().putString("DBFilePath", dbPath);
		getEditor().commit();
	}

	private boolean isNotification;

	public boolean isNotification() {
		// Defaults to true, so notifications stay on until they are set to false; the receiver
		// checks this before notifying.
		isNotification = getSharedPreferences().getBoolean("isNotification", true);
		return isNotification;
	}

	public void setNotification(boolean isNotification) {
		getEditor().putBoolean("isNotification", isNotification);
		getEditor().commit();
		this.isNotification = isNotification;
	}

	private int arrow_left_image;

	public int getArrow_left_image() {
		arrow_left_image = getSharedPreferences().getInt("arrow_left_bitmap", 0);
		return arrow_left_image;
	}

	public void setArrow_left_image(int arrow_left_image) {
		getEditor().putInt("arrow_left_bitmap", arrow_left_image);
		getEditor().commit();
		this.arrow_left_image = arrow_left_image;
	}

	private int arrow_right_image;

	public int getArrow_right_image() {
		arrow_right_image = getSharedPreferences().getInt("arrow_right_image", 0);
		return arrow_right_image;
	}

	public void setArrow_right_image(int arrow_right_image) {
		getEditor().putInt("arrow_right_image", arrow_right_image);
		getEditor().commit();
		this.arrow_right_image = arrow_right_image;
	}

	private boolean isHasCategory;

	public boolean isHasCategory() {
		isHasCategory = getSharedPreferences().getBoolean("isHasCategory", false);
		return isHasCategory;
	}

	/**
	 * Has no setter in this class; it stays false unless the key is written elsewhere.
	 */
	public boolean isStory() {
		return getSharedPreferences().getBoolean("isStory", false);
	}

	private String about_master;

	/**
	 * Only written here; this class has no getter for the about_master key.
	 */
	public void setAbout_master(String about_master) {

		getEditor().putString("about_master", about_master);
		getEditor().commit();

		this.about_master = about_master;
	}

	private String mastername;

	public String getMastername() {
		// An empty default; the receiver puts this name into its fallback notification text.
		mastername = getSharedPreferences().getString("mastername", "");
		return mastername;
	}

	public void setMastername(String mastername) {
		getEditor().putString("mastername", mastername);
		getEditor().commit();
		this.mastername = mastername;
	}

	private String masterImgNames;

	public String getMasterImgNames() {
		masterImgNames = getSharedPreferences().getString("masterImgNames", "");
		return masterImgNames;
	}

	public void setMasterImgNames(String masterImgNames) {
		getEditor().putString("masterImgNames", masterImgNames);
		getEditor().commit();
		this.masterImgNames = masterImgNames;
	}

	private String rateGooglePlay_msg;

	public String getRateGooglePlay_msg() {
		rateGooglePlay_msg = getSharedPreferences().getString("rateGooglePlay_msg", "");
		return rateGooglePlay_msg;
	}

	public void setRateGooglePlay_msg(String rateGooglePlay_msg) {
		getEditor().putString("rateGooglePlay_msg", rateGooglePlay_msg);
		getEditor().commit();
		this.rateGooglePlay_msg = rateGooglePlay_msg;
	}

	private String share_msg;

	public String getShare_msg() {
		share_msg = getSharedPreferences().getString("share_msg", "");
		return share_msg;
	}

	public void setShare_msg(String share_msg) {
		getEditor().putString("share_msg", share_msg);
		getEditor().commit();
		this.share_msg = share_msg;
	}

	private String dataBaseName;

	public String getDataBaseName() {
		dataBaseName = getSharedPreferences().getString("dataBaseName", "");
		return dataBaseName;
	}

	/**
	 * Private, so the stored name changes only through setDataName.
	 */
	private void setDataBaseName(String dataBaseName) {
		getEditor().putString("dataBaseName", dataBaseName);
		getEditor().commit();
		this.dataBaseName = dataBaseName;
	}

	public String getDataBaseName_db() {
		dataBaseName_db = getSharedPreferences().getString("dataBaseName_db", "");
		return dataBaseName_db;
	}

	public void setDataBaseName_db(String dataBaseName_db) {
		getEditor().putString("dataBaseName_db", dataBaseName_db);
		getEditor().commit();
		this.dataBaseName_db = dataBaseName_db;
	}

	public String getAdUnitId() {

		adUnitId = getSharedPreferences().getString("adUnitId", "");
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {

		getEditor().putString("adUnitId", adUnitId);
		getEditor().commit();
		this.adUnitId = adUnitId;
	}

	public String getInterstitialAdsId() {

		// Shares the adUnitId field with getAdUnitId, so the field holds whichever id was read
		// last even though the keys differ.
		adUnitId = getSharedPreferences().getString("InterstitialAdsId", "");
		return adUnitId;
	}

	public void setInterstitalAdsId(String adUnitId) {

		getEditor().putString("InterstitialAdsId", adUnitId);
		getEditor().commit();
		this.adUnitId = adUnitId;
	}

	public long getDailyUpdateTime() {
		// 0 means no update time has been stored yet.
		return getSharedPreferences().getLong("DailyUpdateTime", 0);
	}

	public void setDailyUpdateTime(long updateTime) {
		getEditor().putLong("DailyUpdateTime", updateTime);
		getEditor().commit();
	}

	private String alaramTime_str;

	public String getAlaramTime_str() {
		// Expected form is hour:minute:suffix, for example "8:31:AM"; setAlaram parses the first
		// two parts as a 24-hour hour and a minute.
		alaramTime_str = getSharedPreferences().getString("alaramTime_str", "");
		return alaramTime_str;
	}

	public void setAlaramTime_str(String alaramTime_str) {
		getEditor().putString("alaramTime_str", alaramTime_str);
		getEditor().commit();
		this.alaramTime_str = alaramTime_str;
	}

	public void setFBAppID(String fbID) {
		getEditor().putString("fbAppId", fbID);
		getEditor().commit();
	}

	// facebook app id
	String fbAppId;

	public String getFBAppID() {
		// The literal default is returned while no id has been stored.
		fbAppId = getSharedPreferences().getString("fbAppId", "YOUR_FACEBOOK_APP_ID");
		return fbAppId;
	}

	// in-app purchase productId
	private String in_app_productsId;

	public String getIn_app_productsId() {
		in_app_productsId = getSharedPreferences().getString("in_app_productsId", "");
		return in_app_productsId;
	}

	public void setIn_app_productsId(String in_app_productsId) {
		getEditor().putString("in_app_productsId", in_app_productsId);
		getEditor().commit();
		this.in_app_productsId = in_app_productsId;
	}

	// use to verify inapp purchase
	private String in_app_billPublicKey;

	public String getIn_app_billPublicKey() {
		in_app_billPublicKey = getSharedPreferences().getString("in_app_billPublicKey", "");
		return in_app_billPublicKey;
	}

	public void setIn_app_billPublicKey(String in_app_billPublicKey) {
		getEditor().putString("in_app_billPublicKey", in_app_billPublicKey);
		getEditor().commit();
		this.in_app_billPublicKey = in_app_billPublicKey;
	}

	// share pref
	public SharedPreferences getSharedPreferences() {

		// The file name comes from getApplicationName, so it holds the underscored label and a
		// different label would open a different file.
		if (sharedPreferences == null) {
			sharedPreferences = getApplicationContext().getSharedPreferences(getApplicationName(),
					Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	// share pref editor
	public SharedPreferences.Editor getEditor() {
		// The same editor is reused, so a commit from any setter also writes any pending puts made
		// by other setters.
		if (editor == null) {
			editor = getSharedPreferences().edit();
		}
		return editor;
	}

	// Toast, 0 long, 1 short
	public void displayToast(Context context, String msg, int showTime) {
		// 0 shows a long toast at the centre; any other value shows a short toast shifted 200 px
		// down from the centre.
		if (showTime == 0) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 200);
			toast.show();
		}
	}

	// get application name
	public String getApplicationName() {
		// Resolved once from the package label, then cached; "(unknown)" is used when the package
		// lookup fails.
		if (applicationName != null && applicationName.length() == 0) {

			final PackageManager pm = getApplicationContext().getPackageManager();
			ApplicationInfo ai;
			try {
				ai = pm.getApplicationInfo(this.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
				ai = null;
			}
			applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
			// Spaces become underscores, so a label "Daily Words" becomes "Daily_Words"; the
			// receiver reverses this for its notification title.
			applicationName = applicationName.replaceAll(" ", "_");
			Log.e(TAG, "applicationName: " + applicationName);
		}
		return applicationName;
	}

	// pattern for the log file name, a new txt file every time
	static String FORMAT_FILENAME = "MM-dd-yyyy_HH-mm-ss";

	public void setAlaram(Context context) {

		try {

			// The fixed action and request code 1 make each call target the same PendingIntent, so
			// rescheduling replaces the earlier alarm.
			Intent intent = new Intent(getBaseContext(), RecieveBroastCast.class);
			intent.setAction("AlarmRepeat");

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, 0); // pendingIntent

			Calendar cal = Calendar.getInstance();
			Calendar presentCal = Calendar.getInstance();

			// "8:31:AM" splits into hour 8 and minute 31 for today, with seconds zeroed; the "AM"
			// part is never read.
			arrayOfTime = getAlaramTime_str().split(":");

			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrayOfTime[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(arrayOfTime[1]));
			cal.set(Calendar.SECOND, 0);

			long milliTime = cal.getTimeInMillis();

			// If that time has already passed today, the alarm moves to tomorrow. For example, at
			// 09:00 a target of 08:31 becomes 08:31 the next day.
			if (milliTime < presentCal.getTimeInMillis()) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
				milliTime = cal.getTimeInMillis();
			}

			// From KitKat on, the alarm repeats daily with inexact timing; earlier versions get a
			// single exact alarm.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (alarmManager != null) {
					alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, sender);
				}
			} else {
				if (alarmManager != null) {
					alarmManager.set(AlarmManager.RTC_WAKEUP, milliTime, sender);
				}
			}

		} catch (Exception je) {
			Log.e(TAG, "Exception setAlaram" + je);
			je.printStackTrace();
		}
	}

	// read favorite items
	public void readFavtItem() {

		try {

			// Loads only while the in-memory list is empty, so an emptied list is reloaded from
			// storage on the next call.
			if (isFavItem.size() == 0) {

				JSONArray jsArray = new JSONArray(getSharedPreferences().getString("favtItem", "[]"));
				int size = jsArray.length();

				isFavItem = new ArrayList<Integer>();
				for (int i = 0; i < size; i++) {
					// Each stored index is reduced modulo total_record; for example, 105 with 100
					// records becomes 5.
					isFavItem.add((jsArray.getInt(i)) % total_record);
				}
			}

		} catch (Exception je) {
			Toast.makeText(getApplicationContext(), "Favorite is not reading:" + je, Toast.LENGTH_LONG).show();
			je.printStackTrace();
		}

	}

	// write favorite items
	public void writeFavItem() {

		try {

			JSONArray jsArray = new JSONArray();
			int size = isFavItem.size();
			for (int i = 0; i < size; i++) {
				jsArray.put(isFavItem.get(i));
			}

			// Uses its own editor and apply, which writes asynchronously, unlike the shared-editor
			// commits of the setters.
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString("favtItem", jsArray.toString());
			editor.apply();

		} catch (Exception je) {
			Toast.makeText(getApplicationContext(), "Favorite is not writing:" + je, Toast.LENGTH_LONG).show();
			je.printStackTrace();
		}

	}

	// display alert dialog
	public void displayDialog(final Context context) {

		try {

			// The prompt text comes from the stored rate message; "Yes" opens the app's store page
			// through a market URI, and "No" only closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("Alert")
					.setMessage(getRateGooglePlay_msg())
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
							context.startActivity(intent);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();

			if (!dialog.isShowing())
				dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// display alret dialog for favorite
	public void displayFavtInfo(final boolean is_FavtScreen, final Activity activity, final Context context) {
		try {

			// "Ok" finishes the given activity only when it is the favorites screen; otherwise it
			// just dismisses.
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("Alert")
					.setMessage(no_favt_item)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (is_FavtScreen) {
								activity.finish();
							}
						}
					}).create();

			if (!dialog.isShowing())
				dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// get hash_map of category info, stored as a Base64 serialized object
	public HashMap<String, String> getHashMap() {

		// Decoded once, then cached. If the stored text does not decode to a serialized object,
		// the stream setup or readObject throws, null is returned, and the next call tries again.
		if (hashMap == null) {
			byte[] bytes = getSharedPreferences().getString("cate_info", "{}").getBytes();
			// Reached only when the stored string itself is empty.
			if (bytes.length == 0) {
				return null;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputStream in = new Base64InputStream(bais, Base64.DEFAULT);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(in);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (ois != null) {
				try {
					hashMap = (HashMap<String, String>) ois.readObject();
					ois.close();
					in.close();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return hashMap;
	}

	public void progressBar(Context context, String msg) {
		// An indeterminate dialog that neither Back nor an outside touch can dismiss; only
		// cancelProgressBar closes it.
		mProgressDialog = ProgressDialog.show(context, "", msg, true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	public void cancelProgressBar() {
		try {
			// Clearing the reference after dismiss makes repeat calls do nothing.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// start logging file
	public void startADBLogging() {

		String ts;

		// Creates a single-level folder on external storage and names each log file with the
		// current timestamp, so every call starts a new file.
		File sdCard = Environment.getExternalStorageDirectory();
		String logPath = sdCard.getPath() + "/quanolixApps";
		File dir = new File(logPath);
		if (!dir.exists()) {
			dir.mkdir();
		}

		ts = new SimpleDateFormat(FORMAT_FILENAME, Locale.US).format(new Date());
		File outputFile = new File(dir, "quanolix_" + ts + ".txt");

		String cmd1 = "logcat -c";
		String cmd2 = "logcat -v time -f" + outputFile;

		try {

			// Clears the existing log buffer first, so the file started next holds only output
			// from this point on.
			Runtime.getRuntime().exec(cmd1);
			Runtime.getRuntime().exec(cmd2);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// scale bitmap for different sceen size
	public Bitmap scaleBitmap(Bitmap bitmap_original) {

		// Scales to the screen width while keeping the aspect ratio; for example, a 500×300 bitmap
		// on a 1080 px screen gets ratio 2.16 and height 648.
		int width_orig = bitmap_original.getWidth();
		int newWidth = getWidthScreen();
		float ratio = newWidth / (float) width_orig;
		int newHeightHome = (int) (bitmap_original.getHeight() * ratio);

		return Bitmap.createScaledBitmap(bitmap_original, newWidth, newHeightHome, true);
	}

	private DisplayMetrics displayMetrics;

	public int getWidthScreen() {
		// Relies on displayMetrics having been set in onCreate.
		return displayMetrics.widthPixels;
	}
}
