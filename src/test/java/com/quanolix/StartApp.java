package com.quanolix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start, run apart from the tests (README): Robolectric plays the host. It brings up the
 * media server's stand-in, launches the activity that the launch intent names under the app's own
 * application class, runs the more-apps service as Android runs a started service, prints what the
 * screen shows, saves a picture of it in target/screen.png, then opens the slide menu and prints its
 * more-apps rows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		DailyActivity activity;
		// The server is up only through the launch and the more-apps service; it is closed before
		// the screen is read.
		try (MediaServer server = new MediaServer()) {
			activity = launch();
			MoreAppsTest.runStartedService(app);
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("Title:      " + text(screen, R.id.top_title));
		System.out.println("Date label: " + text(screen, R.id.date));
		System.out.println("Quote:      " + visibleQuote(screen));

		// The decor view must be laid out: a zero width or height makes createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target folder must exist, or opening the file throws.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen:     target/screen.png");

		openSlideMenu(activity);
		LinearLayout categories = (LinearLayout) activity.findViewById(R.id.listIds);
		for (int i = 0; i < categories.getChildCount(); i++) {
			System.out.println("More apps:  " + text(categories.getChildAt(i), R.id.catName));
			// Each category's ListView carries its index as its view id.
			ListView apps = (ListView) categories.getChildAt(i).findViewById(i);
			for (int row = 0; row < apps.getCount(); row++) {
				System.out.println("            " + ((TextView) apps.getAdapter().getView(row, null, apps).findViewById(R.id.text)).getText());
			}
		}

	}
}
