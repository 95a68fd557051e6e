/*
 * Robolectric tests of the daily reminder. They cover the alarm button and the time picker screen
 * that store the reminder time, the repeating AlarmManager alarm that carries the AlarmRepeat
 * action, the notification that firing it posts, and the receiver's handling of a tapped
 * notification and of boot. The helpers read the shadow alarm and notification managers, and
 * broadcast idles the main looper so receivers have run before the assertions. The tests expect
 * the alarm at the given time today, or tomorrow once that time has passed, and next computes that
 * time.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

public class ReminderTest extends AppTestBase {

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The next time of day, today or tomorrow, at the given hour and minute. */
	static long next(int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, 0);
		// Example: called at 22:00 for 21:05, today's 21:05 has already passed, so a day is added
		// and the result is 21:05 tomorrow. The current milliseconds are never cleared, so the
		// value is not on a whole second.
		if (time.getTimeInMillis() < System.currentTimeMillis()) {
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		return time.getTimeInMillis();
	}

	void assertDailyAlarmAt(long time) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// Compared in whole seconds because next keeps the current milliseconds: 21:05:00.437 and
		// 21:05:00.000 both give the same second.
		assertEquals(time / 1000, alarm.triggerAtTime / 1000);
		assertEquals("AlarmRepeat", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Robolectric queues broadcasts on the main looper, and idling it delivers them so the
		// receiver's effects are visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Notification> notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void alarmButtonTurnsTheReminderOffThenPicksItsTime() throws Exception {
		DailyActivity activity = launch();
		// The reminder starts on, so the first tap switches it off and swaps the logo, and only
		// the second tap, made while it is off, opens the time picker.
		activity.onClickAlarm(null);
		assertEquals(false, app.isNotification());
		assertEquals(R.drawable.alarm_no_logo, drawableOf(activity.getWindow().getDecorView(), R.id.alarm_logo));

		activity.onClickAlarm(null);
		// The started intent is replayed into TimeActivity, so the picker gets whatever the quote
		// screen put in it.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		TimeActivity time = Robolectric.buildActivity(TimeActivity.class, picker).setup().get();
		TimePicker timePicker = (TimePicker) time.findViewById(R.id.timePicker1);
		timePicker.setHour(21);
		timePicker.setMinute(5);
		time.findViewById(R.id.btn_Done).performClick();

		// The stored form leaves the minute unpadded and appends a marker, so 21:05 becomes
		// 21:5:PM.
		assertEquals("21:5:PM", app.getAlaramTime_str());
		assertTrue(app.isNotification());
		assertDailyAlarmAt(next(21, 5));
		assertTrue(time.isFinishing());
	}

	@Test
	public void timePickerShowsTheStoredTimeAndCancelKeepsIt() throws Exception {
		// Stored before the picker starts, so the picker must parse the hour and minute back from
		// this string.
		app.setAlaramTime_str("21:5:PM");
		TimeActivity time = Robolectric.buildActivity(TimeActivity.class).setup().get();
		TimePicker timePicker = (TimePicker) time.findViewById(R.id.timePicker1);
		assertEquals(21, timePicker.getHour());
		assertEquals(5, timePicker.getMinute());

		// Changing the hour and then cancelling must leave the stored string as it was.
		timePicker.setHour(7);
		time.findViewById(R.id.btn_cancel).performClick();
		assertEquals("21:5:PM", app.getAlaramTime_str());
		assertTrue(time.isFinishing());
	}

	@Test
	public void everyStartSchedulesTheDailyAlarmAndATimePassedTodayMovesToTomorrow() throws Exception {
		// Before anything runs in this test, the next pending alarm is already the daily one at
		// 8:31.
		assertDailyAlarmAt(next(8, 31));

		app.setAlaramTime_str("0:0:AM");
		app.setAlaram(app);
		// Midnight has always passed by the time the test runs, so setAlaram must move the alarm
		// to tomorrow. The expected time is built here, with seconds set to zero.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		assertDailyAlarmAt(tomorrow.getTimeInMillis());
	}

	@Test
	public void dailyAlarmPostsTodaysQuoteOnlyWhileTheReminderIsOn() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		launchAfterVisit(yesterday, 20);
		PendingIntent alarm = alarms().peekNextScheduledAlarm().operation;

		// Sending the alarm's PendingIntent runs its broadcast, and with the reminder on, exactly
		// one notification carrying the day's quote is expected.
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications(app).size());
		assertEquals("Rest is part of the work.", shadowOf(notifications(app).get(0)).getContentText());
		assertEquals("Daily Quotes", shadowOf(notifications(app).get(0)).getContentTitle());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The first notification is cleared so the count below reflects only this second firing,
		// made with the reminder turned off.
		app.setNotification(false);
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications(app).size());
	}

	@Test
	public void tappedNotificationOpensTheQuotesOrTheStoreAndABootSchedulesTheAlarmAgain() throws Exception {
		// A tap without extras opens the quote screen, while launchplaystore makes it open the
		// store page through a market URI instead.
		broadcast(new Intent(app, RecieveBroastCast.class).setAction("Clicked"));
		assertEquals(DailyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		broadcast(new Intent(app, RecieveBroastCast.class).setAction("Clicked").putExtra("launchplaystore", true));
		assertEquals("market://details?id=com.quanolix", shadowOf(app).getNextStartedActivity().getDataString());

		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms().peekNextScheduledAlarm().operation);
		// The alarm is cancelled first, so the boot broadcast has to schedule it again rather than
		// find it still pending.
		assertNull(alarms().peekNextScheduledAlarm());
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertDailyAlarmAt(next(8, 31));
	}
}
