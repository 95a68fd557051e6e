/*
 * Base Android activity that sets up the shared screen, fonts, a background app-info service,
 * in-app purchase and interstitial ads, and tracks how many days the user has used the app.
 * onCreate binds the application and utility singletons and starts the service, and onStart
 * creates the purchase singleton when the field is empty and loads ads. calculateDays reads a
 * stored "date|count" preference through readSharePre, advances the count when the calendar day
 * changes, and from that count builds quotes_index, the list of record positions to show.
 * slideMenuDisplay builds the side menu on its first call and on later calls only hides it while
 * isSlideMenuOpen is false.
 */
package com.quanolix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.adapter.ListAdapter;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.Utility;
import com.quanolix.tune.UtilityTune;
import com.db.DataBaseHelper;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends Activity
{
	/**
	 * Uses the runtime class name, so each subclass logs under its own name.
	 */
	final String TAG = getClass().getName();
	/**
	 * Number of entries in quotes_index, set by calculateDays to the day count capped at
	 * MyApplication.total_record.
	 */
	int noOfQuotes_to_show;
	/**
	 * Record positions to display, filled by calculateDays either as 0..n-1 or as a rotation
	 * starting at diffDays modulo the record total.
	 */
	int[] quotes_index;
	
	/**
	 * Today's calendar fields, filled by calender(); month is zero-based as Calendar returns it.
	 */
	int year, month, day;
	
	SharedPreferences.Editor editor;
	
	int total_length;
	String[] masterImgArray;
	RelativeLayout img_animation;
	ScrollView layout_scroll;
	public LinearLayout listIds;
	Animation rightSwipe;
	Typeface tf_bold, tf_italic, tf_regu;
	DataBaseHelper database;
	ListAdapter adapter;
	String[] months = new String[] { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	/**
	 * Days per month indexed by zero-based month; the February entry comes from MyApplication.
	 */
	int[] months_days = new int[] { 31, MyApplication.leapYear_noOfFeb, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public boolean isSlideMenuOpen = false;	// Initially, slide menu screen is closed.
	boolean IsSubscriptionDone;
	boolean isShared = false;
	ImageButton alarm_btn;
	int selectedPage = -1;
	protected boolean isFavtWriteDone;
	
	/**
	 * Start date of use, read from and saved to the "start_day", "start_month" and "start_year"
	 * preference keys; a start_day of 0 means none has been stored.
	 */
	private int start_day;
	private int start_month;
	private int start_year;
	
	/**
	 * Today's date in yyyy.MM.dd form, set by readSharePre and written by saveData alongside
	 * diffDays.
	 */
	private String currentTimeStamp;
	
	MyApplication myApplication;
	private Utility mUtility;
	protected UtilityTune mUtilityTune;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		myApplication				= MyApplication.getInstance();
		mUtility					= Utility.getInstance();
		myApplication.setDataName();
		
		alarm_btn = (ImageButton) findViewById(R.id.alarm_logo);
		
		loadFont();
		listIds = (LinearLayout) findViewById(R.id.listIds);
		
		//-----------------------------------------------------------------------
		// To download the apps information.
		ComponentName componentName;
		// Launches DownloadAppsInfo as a started service; startService returns null when no
		// matching service is found, which the log line then shows.
		Intent svc = new Intent(this, DownloadAppsInfo.class);
		componentName = startService(svc);
		Log.d(TAG, "componentName: " + componentName);
		//-----------------------------------------------------------------------
		
		mUtilityTune				= UtilityTune.getInstance();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			//-----------------------------------------------------------------------------------------------------------
			// For In-App Purchase of - Make Ad-Free...
			if (inAppPurchase == null)
			{
				inAppPurchase = InAppPurchase.getInstance();
				inAppPurchase.setContext(this);
				inAppPurchase.initiateInAppPurchase();
			}
			
			// Initiate and Load Interstitial ads.
			ShowInterstitialAds.getInstance().loadInterstitialAds();
			//-----------------------------------------------------------------------------------------------------------
		}
		catch (Exception e)
		{
			// On failure the helper setup is retried once and the field is then cleared, so the
			// next onStart runs the full creation path again.
			if (inAppPurchase != null)
			{
				inAppPurchase.initiateInAppPurchase();
			}
			inAppPurchase = null;
			e.printStackTrace();
		}
	}

	protected void slideMenuDisplay()
	{
		try
		{
			// img_animation doubles as a first-call flag: only the first call finds the menu
			// views, wires the ad-free row and fills listIds, while later calls just hide the menu
			// when isSlideMenuOpen is false.
			if (img_animation == null)
			{
				img_animation = (RelativeLayout) findViewById(R.id.anim_layout);
				
				//----------------------------------------------------------------------------------------------------					
				// Show/hide Make-Ad-Free:
				
				try
				{
					// If this read throws, IsSubscriptionDone keeps its previous value, false by
					// default, so the ad-free row stays visible.
					IsSubscriptionDone = myApplication.getSharedPreferences().getBoolean("IsSubscriptionDone", false);
				}
				catch (Exception e)
				{
					myApplication.displayToast(BaseActivity.this, "IsSubscriptionDone: " + e, Toast.LENGTH_LONG);
					e.printStackTrace();
				}
				RelativeLayout layout_adFree = (RelativeLayout) findViewById(R.id.layout_adFree);
				// Subscribers get both the row and its divider line hidden.
				if (IsSubscriptionDone)
				{
					layout_adFree.setVisibility(View.GONE);
					findViewById(R.id.layout_adFree_line).setVisibility(View.GONE);
				}
				
				layout_adFree.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							Log.e(TAG, "IsSubscriptionDone: " + IsSubscriptionDone);
							isSlideMenuOpen = false;
							isFavtWriteDone = true;
							isShared = true;
							
							// The purchase object is a shared singleton, so it is rebound to this
							// activity before the flow starts, because its dialogs use whichever
							// context was set last.
							if (inAppPurchase != null)
								inAppPurchase.setContext(BaseActivity.this);
							
							// If User has not Subscribed for Make Ad-free, then call Subscription Screen.
							if (!IsSubscriptionDone)
							{
								if (inAppPurchase != null)
								{
									// Starts the subscription purchase for the product id loaded
									// in setContext, with RC_REQUEST as request code and the
									// listener that records IsSubscriptionDone.
									inAppPurchase.mHelper.launchSubscriptionPurchaseFlow(BaseActivity.this, InAppPurchase.SKU_INFINITE, InAppPurchase.RC_REQUEST, inAppPurchase.mPurchaseFinishedListener, "");
								}
							}
						}
						catch (Exception e)
						{
							// A failure here rebuilds the billing helper so a later tap can try
							// again.
							if (inAppPurchase != null)
								inAppPurchase.initiateInAppPurchase();
							e.printStackTrace();
						}
					}
				});
				//----------------------------------------------------------------------------------------------------
				
				listIds.removeAllViews();
				
				// The container is cleared just before this fill, so repeated builds do not stack
				// duplicate rows.
				mUtility.listView(this, this, null, listIds);
			} else
			{
				if (isSlideMenuOpen == false)
				{
					if (layout_scroll != null)
						layout_scroll.setVisibility(View.GONE);
					img_animation.setVisibility(View.GONE);
				}
			}
			
			// Runs on every call, so the menu list picks up data changes even when the menu was
			// already built.
			if (mUtility.adapter != null)
				mUtility.adapter.notifyDataSetChanged();
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "slideMenuDisplay Exception: " + e);
		}
		
	}
	
	/**
	 * All three typefaces come from the same asset; on failure the load is tried once more, and if
	 * that also fails, any field not yet set stays null.
	 */
	private void loadFont()
	{
		try
		{
			tf_bold = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			tf_italic = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			tf_regu = Typeface.createFromAsset(getAssets(), "myfont.ttf");

		} catch (Exception e)
		{
			Log.e(TAG, "loadFont Exception: " + e);
			try
			{
				tf_bold = Typeface.createFromAsset(getAssets(), "myfont.ttf");
				tf_italic = Typeface.createFromAsset(getAssets(), "myfont.ttf");
				tf_regu = Typeface.createFromAsset(getAssets(), "myfont.ttf");
			} catch (Exception e1)
			{
				Log.e(TAG, "loadFont Exception: " + e1);
			}
		}
	}

	// Reads SharePreferences.
	public int diffDays;
	private SharedPreferences preferences;
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Preference key holding "date|count"; a stored value ending in "|5" restores diffDays as 5.
	 */
	private final String TIMESTAMP_DAYS = "timeStamp_days";
	/**
	 * Returns 0 when anything throws, the stored count when the date is unchanged, the stored
	 * count plus one when a later day is detected, and 4 on first run when no start day is stored.
	 * Only calls with isOnCreate true persist the increment, so calls with false report the next
	 * day's count without saving it.
	 */
	private int readSharePre(Context ctx, boolean isOnCreate)
	{
		try
		{
			Date date = new Date();
			preferences = myApplication.getSharedPreferences();
			
			// A non-empty database name switches to the context's private "myPrefs" file instead
			// of the application's preferences.
			if (myApplication.getDataBaseName_db().length() > 0)
			{
				preferences = ctx.getSharedPreferences("myPrefs",
						MODE_PRIVATE);
			}
			
			//-----------------------------------------------------------------------------
			currentTimeStamp = sdf.format(date.getTime());
			String[] curnt_timStmp = currentTimeStamp.split("\\.");
			// Also publishes today's day string and zero-based month to the application object as
			// one-element arrays.
			myApplication.item_day = new String[1];
			myApplication.item_month = new int[1];
			myApplication.item_day[0] = curnt_timStmp[2];
			myApplication.item_month[0] = Integer.parseInt(curnt_timStmp[1]) - 1;
			//-----------------------------------------------------------------------------
			String timeStamp = preferences.getString(TIMESTAMP_DAYS, "|");
			String[] selectedTimeStmp = timeStamp.split("\\|");
			// The default "|" splits to an empty array because trailing empty strings are dropped,
			// so length 0 marks a first run.
			if (selectedTimeStmp.length == 0)
			{
				start_day = preferences.getInt("start_day", 0);
				start_month = preferences.getInt("start_month", 0);
				start_year = preferences.getInt("start_year", 0);
				if (start_day == 0)
				{
					// With no stored start day the count starts at 4 and is saved with today's
					// date, so the next run takes the else branch.
					diffDays = 4;	// If day-select is not used.
					saveData();
				}
			} else
			{
				// A stored value with nothing after '|' throws here, and the method then returns
				// 0.
				diffDays = Integer.parseInt(selectedTimeStmp[1]);
				if (!currentTimeStamp.equals(selectedTimeStmp[0]) && isOnCreate)	// If Day is completed - Increase Day:
				{
					String[] savedTimeStamp = selectedTimeStmp[0].split("\\.");
					boolean isIncreaseDay = isIncreaseDay(curnt_timStmp, savedTimeStamp);
					if (isIncreaseDay)
					{
						diffDays++;
						saveData();
					}
				}else if (!currentTimeStamp.equals(selectedTimeStmp[0]) && !isOnCreate)
				{
					String[] savedTimeStamp = selectedTimeStmp[0].split("\\.");
					boolean isIncreaseDay = isIncreaseDay(curnt_timStmp, savedTimeStamp);
					if (isIncreaseDay)
					{
						diffDays++;
					}
				}
			}
			return diffDays;
		} catch (Exception e)
		{
			Log.e(TAG, "Exception saveData: " + e);
			e.printStackTrace();
			return 0;
		}
	}
		
	/**
	 * Returns true when the current year, month and day parts are on or after the saved ones.
	 * Example in the same year: saved month 5 day 28 against current month 6 day 2 fails the day
	 * test, but the month is greater, so the result is true; current month 4 against saved month 5
	 * is true only if the year is greater.
	 */
	private boolean isIncreaseDay(String[] timStmp, String[] savedTimeStamp)
	{
		if (Integer.parseInt(timStmp[0]) >= Integer.parseInt(savedTimeStamp[0]))
		{
			if (Integer.parseInt(timStmp[1]) >= Integer
					.parseInt(savedTimeStamp[1]))
			{
				if (Integer.parseInt(timStmp[2]) >= Integer
						.parseInt(savedTimeStamp[2]))
				{
					return true;
				} else
				{
					if(Integer.parseInt(timStmp[1]) > Integer
							.parseInt(savedTimeStamp[1]) || Integer.parseInt(timStmp[0]) > Integer
							.parseInt(savedTimeStamp[0]))
						return true;
				}
			} else
			{
				if(Integer.parseInt(timStmp[0]) > Integer
						.parseInt(savedTimeStamp[0]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Nothing is written while preferences is null, which is the case until readSharePre has
	 * assigned it; apply() writes asynchronously.
	 */
	private void saveData()
	{
		if (preferences != null)
		{
			editor = preferences.edit();
			editor.putString(TIMESTAMP_DAYS, currentTimeStamp + "|"
					+ diffDays);
			editor.apply();
		}
	}
	
	void printLog(String tag, String msg)
	{
		Log.d(TAG, tag + ": " + msg);
	}
	
	/**
	 * Call when app is used next day or first time install.
	 * @param ctx : Context of Activity.
	 * @param isOnCreate : Whether to increase Number of completed day?
	 */
	public void calculateDays(final Context ctx, boolean isOnCreate)
	{
		try
		{
			// Refreshes the application singleton before readSharePre uses it.
			myApplication = MyApplication.getInstance();
			
			diffDays = readSharePre(ctx, isOnCreate);
			// ---- check if first time i.e. custome checking flag
			// ---------------------------------------------
			if (diffDays == 0)
			{
				// A count of 0 comes from a failed preference read or a stored count of 0; the
				// count is then derived from a start date three days before today.
				calender();
				
				Calendar startDateCal = Calendar.getInstance();
				Calendar endDateCal = Calendar.getInstance();
				// Example: day 2 in zero-based month 4 gives prevDay -1, so the branch below sets
				// start_day to -1 + 31 = 30 and start_month to 4.
				int prevDay = day - 3;
				
				printLog("prevDay", "" + prevDay);
				
				if (start_day == 0 && preferences != null)
				{
					start_day = prevDay;
					// One-based here, unless the previous-month branch below replaces it with the
					// zero-based current month value.
					start_month = (month + 1);
					start_year = year;
					
					if (start_year == 2013 && start_month == 1
							&& prevDay <= 0)
					{
						start_year = 2012;
						start_month = 12;
						start_day = prevDay
								+ months_days[month];
					} else if (prevDay <= 0)
					{
						start_day = prevDay
								+ months_days[month];
						start_month = month;// for MONTHID 0 & 11 respectively, else its one month ahead
					}
					
					printLog("start_day,start_month,start_year ", start_day + ":" + start_month + ":" + start_year);
					
					startDateCal.set(start_year, start_month, start_day);
					
					// The start date is persisted only on this path, that is, when no start day
					// was stored and preferences exist.
					editor = preferences.edit();
					editor.putInt("start_day", start_day);
					editor.putInt("start_month", start_month);
					editor.putInt("start_year", start_year);
					editor.apply();
				} else
					startDateCal.set(start_year, start_month, start_day);
				
				printLog("day,month,year-: ", day + ":" + month + ":" + year);
				
				endDateCal.set(year, month, day);
				
				double startMS = startDateCal.getTimeInMillis();

				/* Number of millisecond in one day=
				day=24*3600000=86400000.
				*/
				
				double oneDayMS;
				// The offset is about 29 days when start_month is 2 and about 31 otherwise; the
				// extra .99 ms per day keeps the product slightly above whole days.
				if (start_month == 2)
					oneDayMS = 86400000.99 * 29;
				else
					oneDayMS = 86400000.99 * months_days[0];// 31
				
				double endMS = endDateCal.getTimeInMillis();
				double endMS_l = startMS - oneDayMS;
				// Yields the days between the two calendars plus the offset, truncated by the int
				// cast; calendars 3 days apart with a 31-day offset give 34.
				diffDays = (int) ((endMS - endMS_l) / 86400000.0);
				
				// The count is saved before the floor below, so a value under 1 is stored as is,
				// while 7 is used in this session.
				saveData();					
				
				if (diffDays < 1)
					diffDays = 7;
				printLog("diffDays : ", "" + diffDays);
			}
			
			// ----------------------------------------------------------------------------------------------------
			// check if total records are less than diferrence of days
			try
			{
				// Example: 10 records and diffDays 13 gives indices 3 through 9 and then 0, 1, 2;
				// with diffDays 4 the else branch gives 0, 1, 2, 3. A negative count makes the
				// array allocation throw, and the catch logs it.
				if (diffDays > MyApplication.total_record)
				{
					noOfQuotes_to_show = MyApplication.total_record;
					quotes_index = new int[noOfQuotes_to_show];
					for (int i = 0; i < noOfQuotes_to_show; i++)
					{
						quotes_index[i] = (diffDays + i)
								% MyApplication.total_record;
					}
				} else
				{
					noOfQuotes_to_show = diffDays;
					quotes_index = new int[noOfQuotes_to_show]; 
					for (int i = 0; i < noOfQuotes_to_show; i++)
					{
						quotes_index[i] = i;
					}
				}
				
			} catch (Exception e)
			{
				Log.e(TAG, "Exception CalCulateDays: " + e);
				e.printStackTrace();
			}

		} catch (Exception e)
		{
			Log.e(TAG, "Exception CalCulateDays: " + e);
			e.printStackTrace();
		}
	}
	
	/** Get the selected Date Itemposition. */
	public int getQuotesPos(int itemPos)
	{
		// Wraps a list position onto the record range, so position 12 with 10 records gives 2; a
		// record total of 0 throws ArithmeticException.
		return itemPos % MyApplication.total_record;
	}
	
	private void calender()
	{
		// Fills year, zero-based month and day from the current time.
		Calendar todayCal = Calendar.getInstance();
		year = todayCal.get(Calendar.YEAR);
		month = todayCal.get(Calendar.MONTH);
		day = todayCal.get(Calendar.DAY_OF_MONTH);
		printLog("calender day:", "" + day);
	}
	
	//-----------------------------------------------------------------------------------------------------------------------
	AdView adView;
	// For In-App Purchase of - Make Ad-Free...
	InAppPurchase inAppPurchase;
	//-----------------------------------------------------------------------------------------------------------------------
	
}
