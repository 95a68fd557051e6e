/*
 * Holds shared state and helpers for saved tunes and notifications. Files live under folderName on
 * external storage, one subfolder per index holding a PNG, a TXT and an MP3. The class plays those
 * MP3s with a MediaPlayer, keeps integer and alarm values in the DailyTune shared preferences, and
 * builds a notification from '|'-separated text. sharedpreferences(Context) must be called before
 * any preference read or write, since those methods use the preferences object without a null
 * check. getInstance returns one shared instance, although the public constructor also allows
 * others.
 */
package com.quanolix.tune;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quanolix.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class UtilityTune {
    private static final UtilityTune ourInstance = new UtilityTune();
    private String TAG = getClass().getName();

    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    public final static String APP_ID = "ca-app-pub-3940256099942544~3347511713";
    public final static String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"; // test banner
    /**
     * Appended to the external storage root, with one subfolder per item: name 5 gives
     * .../Android/data/quanolix/5/5.png.
     */
    public String folderName = "/Android/data/quanolix";

    public String notifyImage = "notifyimg.png";
    public String notifyTxt = "notifytxt.txt";
    public long toChechUpdates = 2;
    public int indexTuneCount = -1;
    public ArrayList<Integer> mp3Status = new ArrayList<>();
    public final int PLAY = 0,STOP = 0,LOADING = 0;
    public int playerPosition = -1;
    private boolean rt;
    public MediaPlayer mediaPlayer;
    private int tonePosition;

    public static UtilityTune getInstance() {
        return ourInstance;
    }

    public UtilityTune() {
    }

    /**
     * Expects the item's folder to exist already; save creates it before calling this. FileWriter
     * replaces any earlier contents.
     */
    private void writeTxtFile(String fileName, String notifyTxt){
        try {
            File f=new File(Environment.getExternalStorageDirectory() +
                    folderName + "/" + fileName, fileName + ".txt");
            f.createNewFile();

            //write text
            BufferedWriter bw = new BufferedWriter(new FileWriter(f));
            bw.write(notifyTxt);
            bw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean readTxtFile(String fileName, Bitmap bitmap){
        return true;
    }

    /**
     * Writes the bitmap as a PNG, where the quality of 100 has no effect because PNG is lossless.
     * The matching .txt is then written only when data is non-empty.
     */
    public void save(Bitmap bmp, String fName, String data) {
        FileOutputStream out = null;
        try {
            File f=new File(Environment.getExternalStorageDirectory() +
                    folderName + "/" + fName, fName + ".png");
            // Creates the per-item folder that writeTxtFile relies on.
            if (!f.getParentFile().exists())f.getParentFile().mkdirs();
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (out != null) out.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        if(data.length() > 0)writeTxtFile(fName,data);
    }

    /**
     * Returns false when the PNG is missing or cannot be opened; otherwise it returns
     * readTxtFile's result for the decoded bitmap.
     */
    public boolean readDataFromStorage(String fName){

        Log.d(TAG, "readDataFromStorage fName: "+fName);

        Bitmap bitmap = null;
        try {
            File f = new File(Environment.getExternalStorageDirectory() +
                    folderName + "/" + fName, fName+".png");
            if(!f.exists())return false;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return readTxtFile(fName, bitmap);
    }

    /**
     * Plays <index>/<index>.mp3. prepare blocks the calling thread until the file is ready, and
     * any failed step makes the method return false.
     */
    public boolean startMediaPlayer(int index){
        File f=new File(Environment.getExternalStorageDirectory() +
                folderName + "/" + index, index + ".mp3");
        if(f.exists()){
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(f.getAbsolutePath());
                mediaPlayer.prepare(); // might take long for buffer
                mediaPlayer.start();
                // tonePosition records the index only after playback has started.
                tonePosition = index;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void sharedpreferences(Context context){
        // Opened once; later calls keep the preferences from the first context.
        if(sharedpreferences == null)sharedpreferences = context.getSharedPreferences("DailyTune", Context.MODE_PRIVATE);
    }

    public int readSharePreData(String key){
        if(editor == null)editor = sharedpreferences.edit();
        // Returns -1 when the key was never written.
        return sharedpreferences.getInt(key, -1);
    }

    public void writeSharePreData(String key, int val){
        if(editor == null)editor = sharedpreferences.edit();
        editor.putInt(key, val);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    /**
     * notifyTxtTag is '|'-separated. [1] is the title and ticker, [2] is the body, and [3] is an
     * optional URL to open, which may be empty. With fewer than four fields the index throws, and
     * the catch drops the notification silently.
     */
    public void setNotification(Context context, Bitmap bitmap, String notifyTxtTag) {
        try {
            Intent i;
            // Limit -1 keeps trailing empty fields, so "a|b|c|" gives four fields with an empty
            // [3] and takes the launch-intent branch; field [0] is never read.
            String fields[] = notifyTxtTag.split("\\|", -1);

            if (fields[3].length() > 0) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(fields[3].trim()));
            } else {
                // With no URL, tapping the notification reopens this app through its launch
                // intent.
                i = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
            }

            PendingIntent contentItent = PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(fields[2].trim());
            builder.setContentIntent(contentItent)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(bitmap)
                    .setTicker(fields[1].trim())
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(bigTextStyle)
                    .setContentTitle(fields[1].trim())
                    .setContentText(fields[2].trim());

            Notification n = builder.build();
            // Every default is set: sound, vibration and lights.
            n.defaults = Notification.DEFAULT_ALL;
            // The fixed id 0 means each new notification replaces the previous one.
            nm.notify(0, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on the literal two-character "||", quoted because | is regex alternation: "a||b"
     * gives [a, b]. Returns an empty list when AlarmData has never been stored.
     */
    public ArrayList<String> readAlarmData() {
        if(editor == null)editor = sharedpreferences.edit();
        ArrayList<String> list = new ArrayList<>();

        String alarmData = sharedpreferences.getString("AlarmData", null);
        if (alarmData != null) {
            String[] arr = alarmData.split(Pattern.quote("||"));
            for (String s : arr) list.add(s);
        }
        return list;
    }

    public void saveAlarmData() {

    }
}
