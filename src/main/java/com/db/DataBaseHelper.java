/*
 * Makes sure a local SQLite database file exists and loads its Pediadaily rows into
 * MyApplication's static item and category lists. isLoadDBFile checks for the file at db_path. If
 * the file is missing, it creates an empty database to learn its real path and starts an
 * asynchronous download; that callback copies the bundled asset on failure and then signals
 * populateData. openDataBase reads the rows through getData, which falls back to readAssets or
 * copyDataBase when the query fails or finds no rows. One instance is shared through getInstance,
 * and myDataBase is opened before each read and released after it.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.dbFileDownload.ApiClient;
import com.quanolix.dbFileDownload.ApiInterface;
import com.quanolix.dbFileDownload.PopulateDataInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton helper. The database file is either downloaded from getDBFilePath() or copied from the
 * bundled asset "quanolix.db". The rows are then loaded into MyApplication's static lists.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Starts as the app's databases directory plus DB_NAME. Later it is replaced by the path
     * SQLite reports or by the path stored in MyApplication.
     */
    private String db_path;
    private static DataBaseHelper _dbHelper;
    /**
     * Static, and overwritten by getInstance with MyApplication's database name before the
     * constructor runs. The helper, db_path and copyDataBase's target all use that name, while the
     * asset is still read as DB_NAME_Default.
     */
    private static String DB_NAME = "quanolix.db";
    private final String DB_NAME_Default = "quanolix.db";
    private static final String DATABASE_TABLE_PEDIA = "Pediadaily";
    /**
     * The literal DATABASE_TABLE_NAME is a placeholder that createTables replaces with the real
     * table name.
     */
    private static final String DATABASE_CREATE = "create table DATABASE_TABLE_NAME(" +
            "Item_txt text not null, Item_ID integer primary key autoincrement);";
    private static final String DATABASE_CREATE_with_Cat = "create table DATABASE_TABLE_NAME(" +
            "Item_ID integer primary key autoincrement, Item_txt text not null,Item_Cat text not null);";
    private Context myContext;
    private PopulateDataInterface populateData;
    /**
     * Set only after a downloaded body has been written out in full; the download callback copies
     * the asset while it is still false.
     */
    private boolean isDBFileDownLoaded;
    /**
     * True only while readAssets runs getData, so a failure inside that pass does not call
     * readAssets again and recurse.
     */
    private boolean isReadingAssets;
    private SQLiteDatabase myDataBase = null;
    private static MyApplication myApplication;
    private final String TAG = DataBaseHelper.class.getName();

    private DataBaseHelper(Context context, PopulateDataInterface populateData) throws IOException {
        super(context, DB_NAME, null, 1);
        myContext = context;
        this.populateData = populateData;
        db_path = "/data/data/"+context.getPackageName() + "/databases/"+ DB_NAME;
    }

    /**
     * Returns true when the database can be read right away: the file already exists, the asset
     * was copied, or SQLite threw. Returns false when a download was started; readiness is then
     * signalled later through populateData.populateQuotes.
     */
    public boolean isLoadDBFile(){
        try {
            if (!checkDataBase()) {
                // download the db file from the server
                myApplication.progressBar(myContext, "Please wait...");
                // Opening writable makes SQLiteOpenHelper create an empty file, which gives the
                // real path that the download will overwrite.
                myDataBase = this.getWritableDatabase();

                if(myDataBase != null && myDataBase.isOpen()) {
                    db_path = myDataBase.getPath();
                    Log.d(TAG,"Database path: "+db_path);
                    myApplication.setDbPath(db_path);
                    // close database
                    if (myDataBase != null) {
                        // The handle is closed before downloading so that no open connection holds
                        // the file being replaced.
                        myDataBase.close();
                        myDataBase = null;
                    }
                    downLoadDBFile(myContext, db_path);
                } else {
                    copyDataBase();
                    Log.d(TAG, "Database copyDataBase");
                    return true;
                }
            } else {
                // An empty stored path means none was saved yet, so the path built in the
                // constructor is kept.
                db_path = myApplication.getDbPath().length()==0? db_path : myApplication.getDbPath();
                return true;
            }
        } catch (SQLiteException sqle) {
            Log.d(TAG, "Database load DB File: " + sqle);
            return true;
        }
        return false;
    }

    /**
     * Lazy and unsynchronized. Only the first successful call's context and populateData are kept;
     * if construction throws, null is returned and the next call tries again.
     */
    public static DataBaseHelper getInstance(Context context, PopulateDataInterface populateData) {
        if (_dbHelper == null) {
            try {
                myApplication = MyApplication.getInstance();
                // Must run before the constructor, since super() receives the static DB_NAME.
                DB_NAME = myApplication.getDataBaseName();
                _dbHelper = new DataBaseHelper(context, populateData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return _dbHelper;
    }

    private void readAssets(){
        try {
            Log.d(TAG, "Database readAssets");
            SQLiteDatabase mDb = getWritableDatabase();
            final String[]withCat = {"Item_Cat", "Item_ID","Item_txt"};
            final String[]withOutCat = {"Item_ID","Item_txt"};
            // The column set follows isHasCategory, so Item_Cat is only requested when getData
            // will read it.
            Cursor mCursor = mDb.query(DATABASE_TABLE_PEDIA , myApplication.isHasCategory()? withCat:withOutCat, null, null, null, null, null);
            Log.d(TAG, "read Assets: "+mCursor.getCount());
            MyApplication.total_record = mCursor.getCount();
            isReadingAssets = true;
            getData(mCursor);
            isReadingAssets = false;
        } catch (Exception e){
            Log.d(TAG, "read Assets Exception: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only tests that a file exists at db_path; an empty or partly written file still counts as
     * present.
     */
    private boolean checkDataBase() {
        try {
            File database = new File(db_path);
            return database.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void openDataBase() throws SQLException {
        try {
            // getData closes and nulls myDataBase, so each call to openDataBase opens it again
            // here.
            if(myDataBase == null) {
                myDataBase = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            }
            getData(selectItemDetails());
            // total_record is still zero when getData found no rows or threw before counting, so
            // the table is read again through readAssets.
            if(MyApplication.total_record == 0) {
                readAssets();
            }

        } catch(SQLiteException sqle){
            // On an SQLite error the handle is dropped, the asset is copied over the file, and the
            // rows are read again through a readable handle.
            if(myDataBase!= null){
                myDataBase.close();
                myDataBase = null;
            }
            Log.e(TAG, " Database SQLiteException openDataBase:"+sqle );
            sqle.printStackTrace();
            copyDataBase();
            myDataBase = getReadableDatabase();
            getData(selectItemDetails());
        } catch (Exception e) {
            Log.e(TAG, " Database Exception openDataBase:"+e );
            readAssets();
            e.printStackTrace();
        }
    }

    private void copyDataBase() {
        try {
            // Opening and closing once makes sure the file and its directory exist before the
            // asset bytes are written over it.
            SQLiteDatabase.openOrCreateDatabase(db_path, null, null).close();
            this.getReadableDatabase().close();
            Log.d(TAG, "Database copying db file");

            InputStream myInput = myContext.getAssets().open(DB_NAME_Default);

            // Writes to the context's database path for DB_NAME rather than to db_path.
            OutputStream myOutput = new FileOutputStream(myContext.getDatabasePath(DB_NAME));
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the > 0 test stops the loop there. A 3000-byte
            // asset is copied in three writes of 1024, 1024 and 952 bytes.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (Exception e) {
            // Failures are only logged, so callers go on and read whatever file is present.
            Log.e(TAG, "Exception CopyDatabase"+e);
        }
    }

    private Cursor selectItemDetails() {
        try {
            // Returns null on failure; getData's moveToFirst then throws, and its catch takes the
            // readAssets fallback.
            return myDataBase.rawQuery("SELECT * FROM " + DATABASE_TABLE_PEDIA, null);
        } catch (Exception e) {
            Log.d(TAG, "exception selectItemDetails:" + e);
        }
        return null;
    }

    /**
     * Replaces the static item lists only when the cursor has rows. An empty cursor recopies the
     * asset instead. Any exception falls back to readAssets, unless the cursor came from it.
     * myDataBase is always closed afterwards, so callers must reopen it.
     */
    private void getData(Cursor mCursor){
        try {
            if (mCursor.moveToFirst()) {
                MyApplication.item_details = new ArrayList<>();
                myApplication.item_cats = new ArrayList<>();
                MyApplication.total_record = mCursor.getCount();
                do {
                    // Each value is trimmed. Categories are added in the same row order, so index
                    // i in both lists belongs to the same row.
                    MyApplication.item_details.add(mCursor.getString(mCursor.getColumnIndex("Item_txt")).trim());
                    if (myApplication.isHasCategory()) {
                        myApplication.item_cats.add(mCursor.getString(mCursor.getColumnIndex("Item_Cat")).trim());
                    }
                } while (mCursor.moveToNext());
            } else copyDataBase();
            mCursor.close();
        } catch (Exception e){
            if (mCursor != null) {
                mCursor.close();
            }
            if (!isReadingAssets) {
                readAssets();
            }
            e.printStackTrace();
        }
        if(myDataBase!= null){
            myDataBase.close();
            myDataBase = null;
        }
    }

    /**
     * Asynchronous: enqueue returns at once, and the callbacks write the file and notify
     * populateData later.
     */
    private void downLoadDBFile(final Context context, final String dbPath){
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Log.d(TAG, "Database Start to connecting.....");
        Call<ResponseBody> call = apiService.downloadFileWithDynamicUrlSync(myApplication.getDBFilePath());
        // The request is built before this check, so an empty path only adds a toast and the call
        // is still enqueued.
        if (myApplication.getDBFilePath().length() == 0)
            Toast.makeText(context, "DB file path is not set, Please set the db file path from App!", Toast.LENGTH_LONG).show();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "Database server contacted and has file");

                    try {
                        // Streams the body straight over dbPath in 256-byte chunks, replacing the
                        // empty database created in isLoadDBFile.
                        FileOutputStream fos = new FileOutputStream(dbPath);
                        int read;
                        byte[] bytes = new byte[256];

                        ResponseBody body = response.body();

                        if(body != null) {
                            InputStream is = body.byteStream();
                            while ((read = is.read(bytes)) != -1) {
                                fos.write(bytes, 0, read);
                            }

                            fos.flush();
                            fos.close();
                            is.close();
                            isDBFileDownLoaded = true;

                            Log.d(TAG, "Database Db file downloaded");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Covers a null body or an exception while writing; in both cases the bundled
                    // asset is copied instead.
                    if(!isDBFileDownLoaded){
                        copyDataBase();
                    }
                } else {
                    copyDataBase();
                    Log.d(TAG, "Database server contact failed then read from copyDataBase");
                }
                // The progress bar is dismissed here before populateQuotes, while onFailure
                // dismisses it after populateQuotes.
                myApplication.cancelProgressBar();
                populateData.populateQuotes();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "Database onFailure");
                copyDataBase();
                populateData.populateQuotes();
                myApplication.cancelProgressBar();
            }
        });
    }

    @Override
    public synchronized void close() {
        if(myDataBase != null){
            myDataBase.close();
            myDataBase = null;
        }

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    private String createTables(String tblName) {
        return myApplication.isHasCategory() ?
                DATABASE_CREATE_with_Cat.replace("DATABASE_TABLE_NAME", tblName) :
                DATABASE_CREATE.replace("DATABASE_TABLE_NAME", tblName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * false gives the helper's readable handle, and true gives the writable one.
     */
    private SQLiteDatabase getDataBase(boolean writeable){
        return !writeable ? this.getReadableDatabase() : this.getWritableDatabase();
    }

    /**
     * Runs through the helper's writable handle, not myDataBase, and returns the number of rows
     * changed.
     */
    public int update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
        return getDataBase(true).update(table, cv, whereClause, whereArgs);
    }
}
