package com.quanolix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class QuoteScreenTest extends AppTestBase {

	static String today() {
		return new SimpleDateFormat("MMM dd", Locale.US).format(new Date()).toUpperCase(Locale.US);
	}

	private DailyActivity launchWithDatabaseFrom(MockResponse response) throws Exception {
		MockWebServer server = new MockWebServer();
		server.enqueue(response);
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
		try {
			ActivityController<DailyActivity> controller = createLauncherActivity();
			app.setDBFilePath(server.url("/quotes.db").toString());
			return showQuotes(controller);
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void downloadedQuotesShowFourOnTheFirstDayEndingOnToday() throws Exception {
		byte[] db = quoteDatabase("one", "two", "three", "four", "five", "six");
		Activity activity = launchWithDatabaseFrom(new MockResponse().setBody(new Buffer().write(db)));

		assertEquals(4, ((DailyActivity) activity).noOfQuotes_to_show);
		assertEquals("four", visibleQuote(activity.getWindow().getDecorView()));
		assertEquals(today(), text(activity.getWindow().getDecorView(), R.id.date));
		assertEquals("Daily Quotes", text(activity.getWindow().getDecorView(), R.id.top_title));
	}

	@Test
	public void failedDownloadShowsTheBundledQuotes() throws Exception {
		Activity activity = launchWithDatabaseFrom(new MockResponse().setResponseCode(404));

		assertEquals(12, MyApplication.total_record);
		assertEquals("Listen first, then speak with care.", visibleQuote(activity.getWindow().getDecorView()));
	}
}
