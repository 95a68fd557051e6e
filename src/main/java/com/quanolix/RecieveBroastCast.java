/*
 * Reacts to broadcasts by action. "AlarmRepeat" picks today's item from MyApplication's static
 * list, using the day count from DailyActivity, and posts a notification that opens the launcher
 * activity. "Clicked" opens either the store listing or DailyActivity, depending on an extra. Any
 * other action reschedules the daily alarm through MyApplication.setAlaram. Posting respects the
 * stored notification setting, and on API 26 and later a channel is registered first.
 */
package com.quanolix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.db.DataBaseHelper;

// broadcast class used to display alarm notification time
public class RecieveBroastCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			// Returns the running Application once its onCreate has run, which gives access to the
			// stored settings.
			MyApplication app = MyApplication.getInstance();
			final String str_receive = intent.getAction();

			if (str_receive != null && intent.getAction().equals("AlarmRepeat")) {

				String recieveText_str = "";
				try {

					DailyActivity callCalculateDaysMethod = new DailyActivity();

					// Fills diffDays, which the index below is derived from.
					callCalculateDaysMethod.calculateDays(context, false);

					if (MyApplication.item_details.size() == 0) {
						// Opening the database is expected to fill item_details before the lookup
						// below.
						DataBaseHelper.getInstance(context, null).openDataBase();
						int index_data = (callCalculateDaysMethod.diffDays - 1);
						// The day offset wraps over the record count; for example, diffDays 1
						// gives index 0, and diffDays 105 with 100 records gives index 4.
						index_data = index_data % MyApplication.total_record;

						recieveText_str = MyApplication.item_details.get(index_data);
						Log.d("onReceive", "item_details==0: " + recieveText_str);

					} else {
						int index_data = (callCalculateDaysMethod.diffDays - 1);
						index_data = index_data % MyApplication.total_record;
						recieveText_str = MyApplication.item_details.get(index_data);
					}

				} catch (Exception e) {
					// On any failure the text stays empty, and the notification falls back to the
					// master-name message.
					Toast.makeText(context, "onReceive: " + e, Toast.LENGTH_LONG).show();
					Log.e("onReceive", "Exception onReceive(): " + e);
					e.printStackTrace();
				}

				// The tap target is the package's launcher intent, so tapping the notification
				// opens the app's main entry.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, context.getApplicationContext()
						.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName()),
						Intent.FLAG_ACTIVITY_NEW_TASK);

				// get the Notification Manager service
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Create the NotificationChannel, but only on API 26+ because
					// the NotificationChannel class is new and not in the support library
					CharSequence name = "Quanolix";
					String description = "description";
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					// The channel id must match the one passed to the builder below; registering
					// an existing channel again leaves it unchanged.
					NotificationChannel channel = new NotificationChannel("CHANNEL_ID", name, importance);
					channel.setDescription(description);
					// Register the channel with the system. You can't change the importance
					// or other notification behaviors after this.
					if (notificationManager != null) {
						notificationManager.createNotificationChannel(channel);
					}

					NotificationCompat.Builder mBuilderJB = new NotificationCompat.Builder(context, "CHANNEL_ID")
							.setSmallIcon(R.drawable.notification_icon)
							.setContentTitle(app.getApplicationName().replace("_", " "))
							.setContentText(
									recieveText_str.length() == 0 ? "Master "
											+ MyApplication.getInstance().getMastername()
											+ "'s words of wisdom for today are..." : recieveText_str)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(contentIntent)
							.setAutoCancel(true);

					if (app.isNotification() && notificationManager != null) {
						// The fixed id 1 makes each day's notification replace the previous one.
						notificationManager.notify(1, mBuilderJB.build());
					}
				} else {
					NotificationCompat.Builder mBuilderJB = new NotificationCompat.Builder(context, "CHANNEL_ID")
							.setSmallIcon(R.drawable.notification_icon)
							.setContentTitle(app.getApplicationName().replace("_", " "))
							.setContentText(
									recieveText_str.length() == 0 ? "Master "
											+ MyApplication.getInstance().getMastername()
											+ "'s words of wisdom for today are..." : recieveText_str)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(contentIntent)
							.setAutoCancel(true);

					Notification notification = mBuilderJB.build();
					// Adds the default sound, vibration and lights on versions without channels.
					notification.defaults |= Notification.DEFAULT_ALL;
					if (app.isNotification()) {
						// notify notification Manager
						if (notificationManager != null) {
							notificationManager.notify(1, notification);
						}
					}
				}

			} else if (str_receive != null && intent.getAction().equals("Clicked")) {

				// A missing extra or a false value leads to DailyActivity rather than the store.
				boolean launchPlayStore = false;
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					launchPlayStore = bundle.getBoolean("launchplaystore");
					if (launchPlayStore) {
						Intent playStore_intent = new Intent(Intent.ACTION_VIEW);
						playStore_intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
						playStore_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(playStore_intent);
					} else {
						Intent call_DailyActivity_intent_s = new Intent(context.getApplicationContext(),
								DailyActivity.class);
						// NEW_TASK is needed because the activity is started from a receiver
						// context; CLEAR_TOP reuses an existing DailyActivity.
						call_DailyActivity_intent_s
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(call_DailyActivity_intent_s);
					}

				} else {

					Intent call_DailyActivity_intent_s = new Intent(context.getApplicationContext(),
							DailyActivity.class);
					call_DailyActivity_intent_s
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(call_DailyActivity_intent_s);

				}

			} else {
				// any other action: reschedule the daily alarm
				app.setAlaram(context);
			}

		} catch (Exception e) {
			// Errors are only printed, so a failed broadcast posts nothing and does not crash the
			// receiver.
			e.printStackTrace();
		}
	}
}
