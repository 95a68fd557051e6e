/*
 * Singleton wrapper around IabHelper that handles the ad-free subscription and records its state
 * in the application's preferences under "IsSubscriptionDone". Callers first call setContext,
 * which loads the product id and binds the context used for dialogs, then initiateInAppPurchase,
 * which creates the helper and starts asynchronous setup. Once setup succeeds, the inventory is
 * queried and the flag is set from it, and a completed purchase flow sets the flag too.
 */
package com.quanolix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.util.IabHelper;
import com.util.IabResult;
import com.util.Inventory;
import com.util.Purchase;

public class InAppPurchase
{
	private static InAppPurchase instance;
	IabHelper mHelper;
	/**
	 * Request code passed with the purchase flow so its activity result can be matched.
	 */
	static final int RC_REQUEST = 10101;
	private Context context;
	private MyApplication myApplication;
	final static String TAG = "QuanolixActivty_inApp";
	
	/**
	 * Replaced by setContext with the product id from MyApplication; every listener compares
	 * purchases against the current value.
	 */
	static String SKU_INFINITE = "make_ad_free_app";

	public static InAppPurchase getInstance()
	{
		if (instance == null)
		{
			instance = new InAppPurchase();
		}
		return instance;
	}
	
	public Context getContext()
	{
		return context;
	}
	
	/**
	 * Must run before initiateInAppPurchase, which reads the myApplication set here; calling it
	 * again rebinds the singleton to another screen.
	 */
	public void setContext(Context context)
	{
		myApplication = MyApplication.getInstance();
		SKU_INFINITE = myApplication.getIn_app_productsId();
		this.context = context;
	}
	
	public void consumeAsync()
	{
		Log.d(TAG, "Setup successful. Querying inventory.");
	}
	
	// Called when the inventory query is finished
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			try
			{
				Purchase infiniteGasPurchase = inventory.getPurchase(SKU_INFINITE);
				// Purchase state 0 means purchased in Google Play billing, so the flag becomes
				// true, while no purchase or any other state writes false. If inventory is null,
				// the call above throws and the stored flag stays as it was.
				if (infiniteGasPurchase != null && infiniteGasPurchase.getPurchaseState() == 0)
				{
					myApplication.getEditor().putBoolean("IsSubscriptionDone", true);
					myApplication.getEditor().commit();
				}else
				{
					myApplication.getEditor().putBoolean("IsSubscriptionDone", false);
					myApplication.getEditor().commit();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	// Called when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			try
			{
				Log.d(TAG, "Purchase finished: " + result.isFailure() + " : " + result.getResponse() + " : " + result + ", purchase: " + purchase);
				
				// Show Alert if Success:
				if (result.getResponse() == 0)
					displayDialog("Subscription Successful");
				
				// A null helper means the wrapper was torn down meanwhile, so nothing is recorded.
				if (mHelper == null)
					return;
				
				if (result.isFailure())
				{
					return;
				}
				
				if (!verifyDeveloperPayload(purchase))
				{
					complain("Error purchasing. Authenticity verification failed.");
					return;
				}
				
				// Only a purchase of the current product id sets the flag; other products leave it
				// unchanged.
				if (purchase.getSku().equals(SKU_INFINITE))
				{
					myApplication.getEditor().putBoolean("IsSubscriptionDone", true);
					myApplication.getEditor().commit();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;
			
			if (result.isSuccess())
			{
				Log.d(TAG, "Consumption successful. Provisioning.");
				alert("Consumption successful. Provisioning");
			} else
				complain("Error while consuming: " + result);
			
			Log.d(TAG, "End consumption flow.");
		}
	};
	
	private InAppPurchase(){}
	
	private void displayDialog(String message)
	{
		try
		{
			// Built on the context from setContext, which has to be able to host a dialog window;
			// any failure is caught and printed.
			AlertDialog mAlertDialog = new AlertDialog.Builder(context).setTitle("Alert")
					.setMessage(message).setPositiveButton("Ok",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create();
			if (!mAlertDialog.isShowing())
			{
				mAlertDialog.show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void initiateInAppPurchase()
	{
		try
		{
			String base64EncodedPublicKey = myApplication.getIn_app_billPublicKey();
			
			Log.d(TAG, "Creating IAB helper.");
			// Each call replaces the helper, so the listeners' null checks see the newest one.
			mHelper = new IabHelper(context, base64EncodedPublicKey);
			
			// enable debug logging (for a production application, you should set this to false).
			mHelper.enableDebugLogging(false);
			
			// Start setup. This is asynchronous and the specified listener will be called once setup completes.
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					Log.d(TAG, "Setup finished.");
					
					// On setup failure the problem is only logged and no inventory query runs, so
					// the stored flag keeps its earlier value.
					if (!result.isSuccess())
					{
						// There was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}
					
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;
					
					Log.d(TAG, "Setup successful. Querying inventory.");
					
					try
					{
						// Throws IabAsyncInProgressException if the helper is already running
						// another asynchronous operation.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e)
					{
						complain("Error querying inventory. Another async operation in progress.");
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	boolean verifyDeveloperPayload(Purchase p)
	{
		// The developer payload is read but not verified.
		p.getDeveloperPayload();
		
		return true;
	}
	
	/**
	 * Only logs; no dialog is shown.
	 */
	void complain(String message)
	{
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}
	
	/**
	 * Unlike displayDialog, this does not catch errors thrown by show().
	 */
	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
}
