/*
 * SQLite store for a list of apps grouped into categories. One table holds a category name and its
 * app count, and the other holds a category index, "name|package" text and a PNG icon blob.
 * getInstance builds one shared helper and picks the database name from MyApplication on its first
 * call. readDataBase loads both tables into parallel lists on the shared Utility object and skips
 * this app's own entry, but records its category. The addEntry overloads insert rows and
 * updateDataBase sets a category's count; each write opens and closes the writable database.
 */
package com.quanolix.moreapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quanolix.MyApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DBDailyCardsInfo extends SQLiteOpenHelper {

    private final String TAG = this.getClass().getName();

    /**
     * Shared helper; the database name, application and Utility are fixed on the first getInstance
     * call only.
     */
    private static DBDailyCardsInfo dbHelper = null;
    /**
     * Not final, so getInstance can change it before the helper is built.
     */
    private static String DATABASE_NAME = "databasedailypedia";
    private static final int DATABASE_VERSION = 1;

    // Database table
    private static final String DB_TABLE_APP = "quanolixApp";
    private static final String DB_TABLE_CATE = "quanolixCate";

    // Database Column names
    private static final String KEY_ID = "id";
    private static final String KEY_CATE_INFO = "cate_info";
    private static final String KEY_CATE_INAPP = "cate_no_ofapp";

    private static final String KEY_INDEX = "cate_index";
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_IMAGE = "image_data";

    // Creating table query
    private static final String CREATE_TABLE_CATE_INFO = "CREATE TABLE " + DB_TABLE_CATE
            + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_CATE_INFO + " text,"
            + KEY_CATE_INAPP + " INTEGER" + ");";

    /**
     * Column order is id, cate_index, app_info, image_data. readDataBase reads columns 1, 2 and 3
     * by position.
     */
    private static final String CREATE_TABLE_APP_INFO = "CREATE TABLE " + DB_TABLE_APP
            + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_INDEX + " INTEGER,"
            + KEY_APP_INFO + " text,"
            + KEY_IMAGE + " BLOB"
            + ");";

    /**
     * Counts every app row, including this app's own row that is left out of the lists.
     */
    public int total_record = 0;
    private static Utility mUtility;
    private static Context mContext;
    private static MyApplication myApplication;

    /**
     * Building the helper directly uses whatever DATABASE_NAME holds at that moment.
     */
    public DBDailyCardsInfo(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static DBDailyCardsInfo getInstance(Context context) {
        if (dbHelper == null) {
            myApplication = MyApplication.getInstance();
            // Example: the name "daily" gives "dailyapps", and an empty name keeps the default.
            // Later calls return the existing helper whatever context they pass.
            DATABASE_NAME = myApplication.getDataBaseName().length() == 0 ? DATABASE_NAME : myApplication.getDataBaseName() + "apps";

            dbHelper = new DBDailyCardsInfo(context);
            mUtility = Utility.getInstance();
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls this only when the database file is first created.
        db.execSQL(CREATE_TABLE_CATE_INFO);
        db.execSQL(CREATE_TABLE_APP_INFO);
    }

    public void readDataBase() {

        SQLiteDatabase db = null;
        Cursor c = null;
        int no_of_apps;
        try {

            Log.i(TAG, "Start Reading the Daily Apps Info");
            db = this.getReadableDatabase();

            // Looks the table up in sqlite_master; a count of 1 means it exists.
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='"
                    + DB_TABLE_CATE + "'", null);

            if (c.getCount() == 1) {
                c.close();
                c = db.rawQuery("SELECT * FROM " + DB_TABLE_CATE, null);
                // New lists replace the old ones, so reading again does not add duplicates. If the
                // table is missing, the old lists are kept.
                mUtility.mCateInfo = new ArrayList<>();             // fresh one
                mUtility.mCateNoOfApps = new ArrayList<>();         // fresh one

                if (c.moveToFirst()) {
                    do {
                        // Positions 1 and 2 follow the CREATE order: id, cate_info, cate_no_ofapp.
                        String name = c.getString(1);
                        mUtility.mCateInfo.add(name);
                        no_of_apps = c.getInt(2);
                        mUtility.mCateNoOfApps.add(no_of_apps);

                    } while (c.moveToNext());
                }

                c.close();
                db.close();
            } else {
                Log.i(TAG, "Start Reading the Daily Apps Info cursor Count: " + c.getCount());
                c.close();
            }

            /* Read App Info */

            db = this.getReadableDatabase();

            // The database was closed above, so it is opened again before the app table is
            // checked.
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='"
                    + DB_TABLE_APP + "'", null);

            if (c.getCount() == 1) {
                c.close();
                c = db.rawQuery("SELECT * FROM " + DB_TABLE_APP, null);

                total_record = c.getCount();

                mUtility.mAppsNames = new ArrayList<>();
                mUtility.mAppsPackage = new ArrayList<>();
                mUtility.mAppsIcons = new ArrayList<>();
                mUtility.mAppsCateIndex = new ArrayList<>();

                if (c.moveToFirst()) {
                    do {

                        String appInfo = c.getString(2);
                        // Splits at the first '|', so "Quiz | com.x.quiz" gives the name "Quiz"
                        // and the package "com.x.quiz". Text with no '|' makes substring(0, -1)
                        // throw below, and the catch then ends the read.
                        String packageName = appInfo.substring(appInfo.indexOf("|") + 1).trim();

                        // Matching this app's package leaves it out of the lists. catTobelong then
                        // stores one less than its cate_index, so 3 becomes 2.
                        if (!packageName.contains(mContext.getPackageName())) {
                            mUtility.mAppsCateIndex.add(c.getInt(1));
                            mUtility.mAppsNames.add(appInfo.substring(0, appInfo.indexOf("|")).trim());
                            mUtility.mAppsPackage.add(packageName);
                            // The four lists are filled in the same order, so index i in each of
                            // them describes the same app.
                            mUtility.mAppsIcons.add(getImage(c.getBlob(3)));
                        } else {
                            mUtility.catTobelong = c.getInt(1) - 1;
                        }
                    } while (c.moveToNext());
                }

                c.close();
                db.close();
            }

        } catch (Exception ex) {
            // Any failure closes the resources and keeps lists that may be only partly filled.
            if (db != null)
                db.close();
            if (c != null)
                c.close();

            ex.printStackTrace();
        }
    }

    /**
     * catIndex is text going into an INTEGER column, which SQLite converts when it is numeric.
     * apppackageName should use the "name|package" form that readDataBase splits.
     */
    public void addEntry(String catIndex, String apppackageName, Bitmap img) throws SQLiteException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_INDEX, catIndex);
            values.put(KEY_APP_INFO, apppackageName);
            values.put(KEY_IMAGE, getBytes(img));
            // The result of insert is ignored, and exceptions are printed rather than passed to
            // the caller.
            db.insert(DB_TABLE_APP, null, values);
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addEntry(String cat) throws SQLiteException {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_CATE_INFO, cat);
            // A new category starts with a count of 0 until updateDataBase sets it.
            values.put(KEY_CATE_INAPP, 0);

            // Inserting Row
            db.insert(DB_TABLE_CATE, null, values);
            db.close(); // Closing database connection

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDataBase(int noOfApps, int cat ) throws SQLiteException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_CATE_INAPP, noOfApps);
            // cat is matched against the row id, not a list position.
            db.update(DB_TABLE_CATE, values, KEY_ID +"="+cat, null);
            db.close(); // Closing database connection

        } catch (Exception e) {
            Log.e(TAG, "Exception updateDataBase:noOfApp, cate " +noOfApps+","+cat);
            e.printStackTrace();
        }
    }

    // convert from byte array to bitmap
    private Bitmap getImage(byte[] image) {
        // BitmapFactory returns null for bytes it cannot decode, and that null goes into
        // mAppsIcons.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    // get Byte array from bitmap
    private byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables with all their data and then recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_APP);
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CATE);
        onCreate(db);
    }
}
