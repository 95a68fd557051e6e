/*
 * Screen for picking a daily alarm time. It fills a 12-hour TimePicker from the stored
 * "hour:minute:AM/PM" string and copies every picker change into static fields. Done saves the new
 * time if it changed, turns notifications on and schedules the alarm through MyApplication. The
 * chosen-time fields and isDone are public or protected static, so they outlive the activity.
 * onPause finishes the activity, so it closes whenever it leaves the foreground.
 */
package com.quanolix;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimeActivity extends Activity {

    /**
     * Set to true by Done and to false by Cancel.
     */
    public static boolean isDone = false;
    protected static String am_pm = "";

    /**
     * hourofDay holds the raw 0–23 picker hour and stays -1 until the picker changes. hourOfDays
     * holds the 12-hour converted value.
     */
    public static int hourofDay = -1;
    public static int hourOfDays = -1;
    public static int minutes;
    private String TAG = this.getClass().getName();
    private boolean isChangeTime;
    private MyApplication myApplication;
    /**
     * Placeholder that onCreate overwrites with the split stored time.
     */
    String[] arrayOfTime = {"8", "31", "AM"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced only below Android O.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Any setup exception is logged and the screen keeps whatever was already set. For
        // example, a stored string with no ':' fails at arrayOfTime[1], and a non-numeric part
        // fails in parseInt.
        try {
            setContentView(R.layout.time);
            myApplication = MyApplication.getInstance();

            Button buttonDone = (Button) findViewById(R.id.btn_Done);
            Button buttonCancel = (Button) findViewById(R.id.btn_cancel);

            buttonDone.setText(R.string.done_btn);
            buttonCancel.setText(R.string.cancel_btn);

            TimePicker timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
            Calendar c = Calendar.getInstance();
            // Calendar.HOUR runs from 0 to 11. These current-time values are only written out by
            // Done after a picker change sets isChangeTime.
            hourOfDays = c.get(Calendar.HOUR);
            minutes = c.get(Calendar.MINUTE);
            am_pm  = c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

            // Only the first two parts are read. The stored hour is the raw 24-hour value, so
            // "20:15:PM" shows as 8:15 PM on the picker.
            arrayOfTime = myApplication.getAlaramTime_str().split(":");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                timePicker1.setHour(Integer.parseInt(arrayOfTime[0]));
                timePicker1.setMinute(Integer.parseInt(arrayOfTime[1]));
            }
            else
            {
                timePicker1.setCurrentHour(Integer.parseInt(arrayOfTime[0]));
                timePicker1.setCurrentMinute(Integer.parseInt(arrayOfTime[1]));
            }

            timePicker1.setIs24HourView(false);
            timePicker1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                    hourOfDays = hour;
                    hourofDay = hour;
                    minutes = minute;
                    String am_pm = "";

                    // Examples: hour 15 gives PM and 3, hour 12 gives PM and stays 12, and hour 0
                    // gives AM and stays 0.
                    if (hour > 12) {
                        am_pm = "PM";
                        hour = hour -12;

                    } else if (hour == 12) {
                        am_pm = "PM";

                    } else if (hour < 12) {
                        am_pm = "AM";
                    }
                    // The local am_pm shadows the static field, so the field has to be named
                    // through the class.
                    TimeActivity.am_pm = am_pm;
                    hourOfDays = hour;
                    minutes = minute;
                    // Marks the time as changed so that onDoneClick saves it.
                    isChangeTime = true;

                    Log.e(TAG, "Time: am_pm: " + am_pm);
                    Log.e(TAG, hourOfDays + " Time: hourOfDay: " + hour);
                    Log.e(TAG, minutes + " Time: minute: " + minute);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "Exception: "+ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
         // Finishes on pause, so the screen never comes back after leaving the foreground.
         finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onCancelClick(View view) {
        if (! myApplication.isNotification())
            myApplication.setNotification(false);

        isDone = false;
        finish();
    }

    public void onDoneClick(View view) {
        if (isChangeTime) {
            // Saves the raw 24-hour hour, as in "20:15:PM". With no change, the stored string
            // stays as it was.
            myApplication.setAlaramTime_str(hourofDay +":"+minutes+":"+am_pm);
            isChangeTime = false;
        }
        myApplication.setNotification(true);
        isDone = true;
        // The notification flag is set to true before setAlaram is called with this activity.
        myApplication.setAlaram(this);
        finish();
    }
}
