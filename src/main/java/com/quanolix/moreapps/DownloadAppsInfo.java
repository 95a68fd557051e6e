/*
 * Runs as a started Android service that, on one background thread, walks a list of app categories
 * and downloads each category's numbered app icons and text entries over HTTPS. Each entry is
 * stored in DBDailyCardsInfo and in parallel lists on the Utility singleton. A category entry
 * comes from the database when cached and from a remote cattext file otherwise; it supplies the
 * base URL for fetching img N .png and txt N .txt in turn. The helpers read and change shared
 * fields (catePosition, no_ofApps, mApp_url, the loop flags), so they only work when called from
 * the worker loop. When a null image ends the run and enough days have passed, a notification text
 * is fetched and compared with a stored copy; if its first field changed, the notification image
 * is fetched and shown.
 */
package com.quanolix.moreapps;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.tune.UtilityTune;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadAppsInfo extends Service {

    private final String TAG = getClass().getName();

    private DBDailyCardsInfo mDBDailyCardsInfo;
    private Utility mUtility;
    private UtilityTune mUtilityTune;
    private String mApp_url = "";
    /**
     * Base for category files; httpConCateInfo appends "cattext" plus the position and ".txt".
     */
    final String mCat_url = "https://media.example/catalog/";
    /**
     * Base for the notification text and image, whose file names come from UtilityTune.
     */
    String mQuanolixUpdate_url = "https://media.example/notices/Notifications/";
    private Thread thread;
    /**
     * isDownloadingApps keeps the per-category app loop going and isDownloadingCates the category
     * loop; the helpers clear them on failure to stop the worker.
     */
    private boolean isDownloadingApps = true, isDownloadingCates = true;
    /**
     * catePosition is incremented before a category's apps are fetched, so during that fetch it is
     * the 1-based category number. no_ofApps is the index of the next image and text to fetch, and
     * countTimeoutException is the timeout count shared by both download helpers.
     */
    private int catePosition = 0, no_ofApps = 0, countTimeoutException;
    /**
     * One TLS context is built lazily and reused by every request; generic exceptions reset it to
     * null so the next call rebuilds it.
     */
    private SSLContext ctx = null;
    /**
     * Bound to the main looper so the worker thread can post UI work such as toasts.
     */
    private Handler mHandler;
    private Toast toast;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            mUtilityTune = UtilityTune.getInstance();

            mUtility = Utility.getInstance();
            // The thread is only built here; onStartCommand starts it.
            startDownLoadThread();

            mHandler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // Thread.start on a thread that has already run throws IllegalThreadStateException,
            // which lands in this catch. If onCreate failed before the thread was built, the
            // NullPointerException does too.
            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //We want this service to continue running until
        //it is explicitly stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "DownloadAppInfo onDestroy called");
        // Clearing the field is the stop signal: the worker checks thread == null after each app
        // step and ends both loops.
        thread = null;
        super.onDestroy();
    }

    private void startDownLoadThread() {

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    mDBDailyCardsInfo = DBDailyCardsInfo.getInstance(DownloadAppsInfo.this);
                    // sizeCate is read after the database load and stays fixed for the run, so
                    // positions at or past it are always fetched from the network even as
                    // mCateInfo grows.
                    mDBDailyCardsInfo.readDataBase();
                    int sizeCate = mUtility.mCateInfo.size();
                    Log.d(TAG, "DailyApps Total Category: " + sizeCate);

                    while (isDownloadingCates) {

                        if (catePosition < sizeCate && sizeCate != 0) {
                            mApp_url = mUtility.mCateInfo.get(catePosition).substring(mUtility.mCateInfo.get(catePosition).indexOf("|") + 1).trim();
                            mApp_url = mApp_url.substring(0, mApp_url.lastIndexOf("/") + 1);
                        } else httpConCateInfo("cattext" + catePosition);

                        // Cached positions reuse the stored app count, so fetching resumes at the
                        // next unseen index; a new position gets a count of 0 first.
                        if (catePosition < mUtility.mCateNoOfApps.size()) no_ofApps = mUtility.mCateNoOfApps.get(catePosition);
                        else {
                            mUtility.mCateNoOfApps.add(catePosition, 0);
                            no_ofApps = 0;
                        }
                        catePosition++;

                        Log.d(TAG, "DailyApps cate_position: No Of Apps " + catePosition + " : " + no_ofApps);

                        isDownloadingApps = true;
                        countTimeoutException = 0;

                        // If httpConCateInfo failed, isDownloadingCates is already false, so this
                        // pass skips its apps and the outer loop ends.
                        while (isDownloadingApps && isDownloadingCates) {
                            Bitmap bitmap = downloadImage(no_ofApps);

                            // A null bitmap, whether the image is missing or its download failed,
                            // ends both loops, so no later category is visited in this run.
                            if (bitmap != null) {
                                httpConnection(bitmap, "txt" + no_ofApps);
                                Log.d(TAG, "DailyApps isDownloadingApps: " + no_ofApps);

                                sleep(1000);
                            } else {
                                isDownloadingApps = false;
                                isDownloadingCates = false;

                                // On the first run the time is set to now, so dayDiff is 0 and the
                                // update check only fires if toChechUpdates is 0 or less.
                                if (MyApplication.getInstance().getDailyUpdateTime() == 0)
                                    MyApplication.getInstance().setDailyUpdateTime(new Date().getTime());

                                // ToDays is used to find the no of days diff between the last updated date time and the current date time
                                long dayDiff = TimeUnit.MILLISECONDS.toDays(new Date().getTime() - MyApplication.getInstance().getDailyUpdateTime());
                                Log.d(TAG, "dayDiff: " + dayDiff);
                                // dayDiff counts whole days, so 3.9 days gives 3. With a threshold
                                // of 3 that fetches the update and restarts the clock from now.
                                if (dayDiff >= mUtilityTune.toChechUpdates) {
                                    quanolixUpdates();
                                    MyApplication.getInstance().setDailyUpdateTime(new Date().getTime());
                                }

                            }
                            if (thread == null) {
                                isDownloadingCates = false;
                                isDownloadingApps = false;
                            }

                        }
                    }
                } catch (Exception e) {
                    // An exception here ends the thread, and the context is rebuilt by any later
                    // request.
                    ctx = null;
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * An interrupt only cuts the pause short and is logged; the worker carries on.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Log.d(TAG, "" + e);
        }
    }

    private Bitmap downloadImage(int image_position) {

        String URL_apps = "";
        try {
            // init with all nulls uses the platform default key and trust managers.
            if (ctx == null) {
                try {
                    ctx = SSLContext.getInstance("TLS");
                    ctx.init(null, null, null);
                } catch (NoSuchAlgorithmException e) {
                    isDownloadingApps = false;
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    isDownloadingApps = false;
                    e.printStackTrace();
                }
            }

            URL_apps = mApp_url + "img" + image_position + ".png";
            Log.d(TAG, "DailyApps URL_apps : " + URL_apps);
            URL url = new URL(URL_apps);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            connection.setSSLSocketFactory(ctx.getSocketFactory());
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();

            InputStream iStream = connection.getInputStream();

            byte[] bt = getBytes(iStream);
            iStream.close();
            connection.disconnect();
            Log.d(TAG, "iStream byte: " + bt.length);

            // BitmapFactory returns null for bytes it cannot decode, which the worker treats like
            // a missing image.
            return BitmapFactory.decodeByteArray(bt, 0, bt.length);

        } catch (SocketTimeoutException e) {
            Log.d(TAG, "TimeoutException image downloading: " + URL_apps);
            // The counter is reset only when a category starts and is shared with httpConnection,
            // so three timeouts in total across the category end the retries. After the third
            // timeout the method falls through and returns null.
            countTimeoutException++;
            if (countTimeoutException < 3) {
                // The retry passes the field no_ofApps, which equals image_position because the
                // worker calls with that field.
                return downloadImage(no_ofApps);
            }
        } catch (MalformedURLException e) {
            isDownloadingApps = false;
            e.printStackTrace();
        } catch (IOException e) {
            isDownloadingApps = false;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            isDownloadingApps = false;
            e.printStackTrace();
        } catch (Exception e) {
            isDownloadingApps = false;
            Log.e(TAG, "Exception downloadImage:" + e);
            ctx = null;
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches the text entry paired with an icon, stores both in the database and, unless it names
     * this app, adds it to the Utility lists. On success it advances no_ofApps, which is how the
     * worker moves on to the next index.
     */
    private void httpConnection(Bitmap bitmap, String url) {
        if (ctx == null) {
            try {
                ctx = SSLContext.getInstance("TLS");
                ctx.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {
                isDownloadingApps = false;
                e.printStackTrace();
            } catch (KeyManagementException e) {
                isDownloadingApps = false;
                e.printStackTrace();
            }
        }
        try {
            URL url1 = new URL(mApp_url + url + ".txt");
            HttpsURLConnection con = (HttpsURLConnection) url1.openConnection();
            con.setSSLSocketFactory(ctx.getSocketFactory());
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(10 * 1000);
            con.connect();

            InputStream in = con.getInputStream();

            int j;
            StringBuilder sb = new StringBuilder();
            // Each byte is widened to one char, so the text is read as single-byte characters.
            while ((j = in.read()) != -1) {
                sb.append((char) j);
            }
            in.close();
            con.disconnect();

            String inputStreamString = sb.toString();
            // The entry and its count are stored under the 1-based catePosition. The pre-increment
            // makes no_ofApps point past the entry just saved.
            mDBDailyCardsInfo.addEntry("" + catePosition, inputStreamString, bitmap);
            mDBDailyCardsInfo.updateDataBase(++no_ofApps, catePosition);

            // The text has the form "name|package". For example "Puzzle Go | com.x.puzzle" gives
            // the package "com.x.puzzle" here and the name "Puzzle Go" below. Without a "|", the
            // whole text becomes the package, the name cut throws, and the generic catch runs
            // after the entry is already stored.
            String appPackage = inputStreamString.substring(inputStreamString.indexOf("|") + 1).trim();

            // An entry that names this app is still stored in the database but is kept out of the
            // in-memory lists. Its 0-based category index is recorded instead.
            if (!appPackage.contains(getPackageName())) {
                mUtility.mAppsIcons.add(bitmap);
                mUtility.mAppsCateIndex.add(catePosition);
                mUtility.mAppsNames.add(inputStreamString.substring(0, inputStreamString.indexOf("|")).trim());
                mUtility.mAppsPackage.add(appPackage);

                // The lists use 0-based category indices, hence catePosition - 1.
                mUtility.mCateNoOfApps.set(catePosition - 1, no_ofApps);

                Log.d(TAG, "Cate Index: " + catePosition + ", " + no_ofApps);
            } else mUtility.catTobelong = catePosition - 1;


            Log.e(TAG, inputStreamString);

        } catch (SocketTimeoutException e) {
            Log.d(TAG, "TimeoutException AppData downloading: " + url);
            countTimeoutException++;
            if (countTimeoutException < 3) {
                // The same "txt" + no_ofApps name is rebuilt, since no_ofApps is only advanced on
                // success.
                httpConnection(bitmap, "txt" + no_ofApps);
            } else isDownloadingApps = false;

        } catch (MalformedURLException e) {
            isDownloadingApps = false;
            e.printStackTrace();
        } catch (IOException e) {
            isDownloadingApps = false;
            e.printStackTrace();
        } catch (Exception e) {
            isDownloadingApps = false;
            ctx = null;
            e.printStackTrace();
        }
    }

    /**
     * Downloads the category entry at the given name, caches it in the database and in mCateInfo,
     * and points mApp_url at its base. No timeouts are set here, so the connection defaults apply.
     */
    private void httpConCateInfo(String url) {
        if (ctx == null) {
            try {
                ctx = SSLContext.getInstance("TLS");
                ctx.init(null, null, null);
            } catch (NoSuchAlgorithmException e) {
                isDownloadingCates = false;
                e.printStackTrace();
            } catch (KeyManagementException e) {
                isDownloadingCates = false;
                e.printStackTrace();
            }
        }
        try {
            URL url1 = new URL(mCat_url + url + ".txt");

            HttpsURLConnection con = (HttpsURLConnection) url1.openConnection();
            con.setSSLSocketFactory(ctx.getSocketFactory());
            con.connect();

            InputStream in = con.getInputStream();


            int j;
            StringBuilder sb = new StringBuilder();
            while ((j = in.read()) != -1) {
                sb.append((char) j);
            }

            String inputStreamString = sb.toString();
            mDBDailyCardsInfo.addEntry(inputStreamString);
            mUtility.mCateInfo.add(inputStreamString);

            // mApp_url is replaced with the base of the downloaded entry, using the same cut as in the
            // cached case.
            mApp_url = inputStreamString.substring(inputStreamString.indexOf("|") + 1).trim();
            mApp_url = mApp_url.substring(0, mApp_url.lastIndexOf("/") + 1);

            Log.e(TAG, inputStreamString);
        } catch (OutOfMemoryError e) {
            isDownloadingApps = false;
            e.printStackTrace();
        } catch (MalformedURLException e) {
            isDownloadingCates = false;
            e.printStackTrace();
        } catch (IOException e) {
            isDownloadingCates = false;
            e.printStackTrace();
        } catch (Exception e) {
            isDownloadingCates = false;
            ctx = null;
            e.printStackTrace();
        }
    }

    /**
     * Posting through mHandler lets any thread call this; the toast is centred horizontally and
     * offset 500 pixels on the y axis.
     */
    public void showToastMSG(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 500);
                toast.show();
            }
        });
    }

    /**
     * Fetches the notification text named by UtilityTune.notifyTxt. The image uses a longer 30
     * second timeout than the app downloads. A timeout is only logged, and the Throwable catch
     * takes errors other than OutOfMemoryError.
     */
    private void quanolixUpdates() {

        String URL_apps = "";
        try {
            if (ctx == null) {
                try {
                    ctx = SSLContext.getInstance("TLS");
                    ctx.init(null, null, null);
                } catch (NoSuchAlgorithmException e) {
                    isDownloadingApps = false;
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    isDownloadingApps = false;
                    e.printStackTrace();
                }
            }

            URL url = new URL(mQuanolixUpdate_url + mUtilityTune.notifyTxt);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setSSLSocketFactory(ctx.getSocketFactory());
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(10 * 1000);
            con.connect();

            InputStream in = con.getInputStream();

            int j;
            StringBuilder sb = new StringBuilder();
            while ((j = in.read()) != -1) {
                sb.append((char) j);
            }

            String inputStreamString = sb.toString();

            // The image is only fetched, saved and shown when isSameNotification returns false,
            // that is, when the first field of the text has changed.
            if (!isSameNotification(inputStreamString)) {
                URL_apps = mQuanolixUpdate_url + mUtilityTune.notifyImage;
                URL url_image = new URL(URL_apps);
                HttpsURLConnection connection = (HttpsURLConnection) url_image.openConnection();

                connection.setSSLSocketFactory(ctx.getSocketFactory());
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                connection.connect();

                InputStream iStream = connection.getInputStream();

                byte[] bt = getBytes(iStream);
                Log.d(TAG, "iStream byte: " + bt.length);
                Bitmap myBitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                saveImage(myBitmap);
                mUtilityTune.setNotification(this, myBitmap, inputStreamString);
            }

        } catch (SocketTimeoutException e) {
            Log.d(TAG, "SocketTimeoutException image downloading: " + URL_apps);
        } catch (MalformedURLException e) {
            isDownloadingApps = false;
            Log.e(TAG, "MalformedURLException downloadImage:" + e);
            e.printStackTrace();
        } catch (IOException e) {
            isDownloadingApps = false;
            Log.e(TAG, "IOException downloadImage:" + e);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            isDownloadingApps = false;
            Log.e(TAG, "OutOfMemoryError downloadImage:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            isDownloadingApps = false;
            Log.e(TAG, "Exception downloadImage:" + e);
            ctx = null;
            e.printStackTrace();
        } catch (Throwable throwable) {
            Log.d(TAG, "Throwable downloadImage:" + throwable);
            throwable.printStackTrace();
        }
    }

    //Get a byte array from an InputStream
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // The stream is copied in 1024-byte chunks until read returns -1, so the whole body is
        // held in memory.
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        byteBuffer.flush();

        return byteBuffer.toByteArray();
    }

    public void saveImage(final Bitmap bitmap) {
        FileOutputStream out = null;

        try {

            // folderName is appended directly to the storage path with no separator added; the
            // image keeps the same file name as on the server.
            File file = new File(Environment.getExternalStorageDirectory() + mUtilityTune.folderName, mUtilityTune.notifyImage);

            if (!file.getParentFile().exists()) //check for directory
                file.getParentFile().mkdirs();

            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored. A null bitmap throws here
            // and is caught below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether the first "|" field of newText equals that of the stored copy, and always
     * overwrites the stored copy with newText first.
     */
    private boolean isSameNotification(String newText) {

        try {
            // With no stored file the first field compares as "0". So an update is shown on first
            // run unless its own first field is "0".
            String lastText = "0|0|0|0";

            File file = new File(Environment.getExternalStorageDirectory() + mUtilityTune.folderName, mUtilityTune.notifyTxt);
            if (file.exists()) {

                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                StringBuilder text = new StringBuilder("");
                // Lines are joined without line breaks, so a multi-line stored text loses its
                // breaks before comparison.
                while ((line = br.readLine()) != null)
                    text.append(line);
                Log.d(TAG, text.toString());
                lastText = text.toString();
            }

            if (!file.getParentFile().exists()) //check for directory
                file.getParentFile().mkdirs();
            file.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(newText);
            writer.close();

            // For example stored "12|..." and new "13|..." compare "12" with "13" and return
            // false. Text without a "|" throws here, so the method returns false after the file
            // was already rewritten.
            String newsub = newText.substring(0, newText.indexOf("|")).trim();
            String lastSub = lastText.substring(0, lastText.indexOf("|")).trim();

            return (newsub.equals(lastSub));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure counts as a new notification, so the caller goes on to fetch the image.
        return false;
    }


}
