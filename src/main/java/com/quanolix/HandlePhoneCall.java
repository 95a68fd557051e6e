/*
 * Singleton call-state listener that, after registerListener, tells a screen when a call goes
 * off-hook by posting message 3 to its handler with a 10 ms delay. When the phone returns to idle
 * after an off-hook state, the listener unregisters itself, so each registration covers one call.
 */
package com.quanolix;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class HandlePhoneCall extends PhoneStateListener
{
	/**
	 * Set on off-hook and cleared on the following idle; an idle reported before any off-hook
	 * leaves the listener registered.
	 */
	private boolean active = false;
	private static HandlePhoneCall instance;
	private Context mContext;
	private Object mObject;
	
	public static HandlePhoneCall getInstance()
	{
		if (instance == null)
		{
			instance = new HandlePhoneCall();
		}
		return instance;
	}
	
	// Registers listeners of a the telephony manager
	public void registerListener(Context cntxt, Object object)
	{
		try
		{
			// The context and target are kept for the callbacks, which need them to unregister and
			// to post messages.
			mContext = cntxt;
			mObject = object;
			TelephonyManager telephonyManager = ((TelephonyManager) cntxt.getSystemService(Context.TELEPHONY_SERVICE));
			telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		}
		catch (Exception e)
		{
			Log.e("callMonitor", "Exception: " + e.toString());
		}
	}
	
	// Unregisters the listener of the telephony manager
	public void UnRegisterListener(Context cntxt)
	{
		try
		{
			TelephonyManager telephonyManager = ((TelephonyManager) cntxt.getSystemService(Context.TELEPHONY_SERVICE));
			telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Calls when a change is detected in te given object (Call state changes for instance) 
	@Override
	public void onCallStateChanged(int state, String ignored)
	{
		switch (state)
		{
			case TelephonyManager.CALL_STATE_IDLE:
			Log.i("EndCallListener", "IDLE");
			
			if (active)
			{
				active = false;
				((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
			}
			break;
			
			case TelephonyManager.CALL_STATE_OFFHOOK:
			active = true;
			Log.i("EndCallListener", "OFFHOOK");
			// The target must be a DailyActivity or a MyFavoriteActivity; any other object fails
			// the cast in the else branch.
			if (mObject instanceof DailyActivity)
			{
				((DailyActivity) mObject).mHandler.sendEmptyMessageDelayed(3, 10);
			}else
			{
				((MyFavoriteActivity) mObject).mHandler.sendEmptyMessageDelayed(3, 10);
			}
			break;
			
			default:
			break;
		}
	}
}
