package com.brisabex.iScanBex18.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's SQLite file, first copying the bundled asset BrisabexApp.db into place if the file
 * is not there yet.
 */
class DbHelper {

    private static final String FOLDER_PATH = "data/data/com.brisabex.iScanBEExpo/databases";
    private static final String FILE_PATH = "data/data/com.brisabex.iScanBEExpo/databases/BrisabexApp.db";

    private static final String TAG = "DbHelper";


    /**
     * Each call returns a new handle that the caller must close. Returns null only when copying
     * the asset fails.
     */
    static SQLiteDatabase openDatabase(Context context) {
        final File file = new File(FILE_PATH);
        if (file.exists()) {
            // Once the file exists the asset is never copied again, so later changes to the
            // bundled asset do not reach an installed file.
            return SQLiteDatabase.openOrCreateDatabase(file, null);
        }

        File folder = new File(FOLDER_PATH);
        // mkdir returns false if the folder already exists, so the result is only logged, not
        // checked.
        final boolean mkdir = folder.mkdir();
        Log.i(TAG, "openDatabase: " + mkdir);

        //这里是从assets文件夹下获取输入流，然后写到系统下面
        try (InputStream inputStream = context.getAssets().open("BrisabexApp.db");
             FileOutputStream outputStream = new FileOutputStream(file)) {

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();//out stream 数据刷新，把剩下没有写完的数据写到文件中

        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file would be taken for the database on every later call.
            file.delete();
            return null;
        }
        // The file now exists, so this second call takes the early return and does not recurse
        // further.
        return openDatabase(context);
    }

    /**
     * Accepts null for either argument and skips anything already closed, so callers can pass a
     * null cursor after writes.
     */
    static synchronized void closeCursorAndDB(Cursor cursor, SQLiteDatabase db) {
        if (null != cursor && (!cursor.isClosed())) {
            cursor.close();
        }
        if (null != db && db.isOpen()) {
            db.close();
        }
    }
}
