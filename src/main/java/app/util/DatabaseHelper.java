/*
 * Opens the app's encrypted greenDAO database and, on first use, fills it from a copy bundled
 * under assets/databases/ with the same name. The constructor stores the name and directory in
 * static fields and then runs prepareDatabase. That step checks whether an existing file opens
 * with App.databasePassword; a file that fails to open is deleted. A missing or deleted database
 * is then created and overwritten by the asset copy. Only the Database upgrade hook changes the
 * schema; the SQLiteDatabase one only logs.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.peltenor.english.audio.story.App;
import com.peltenor.english.audio.story.entities.ListeningDialogDao;

import org.greenrobot.greendao.database.Database;
import app.story.db.DaoMaster;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends DaoMaster.DevOpenHelper{
    /**
     * These are static, so the most recently constructed helper sets the path and name that all
     * instances use.
     */
    private static String databasePath;
    private static String databaseName;

    private Context context;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("database_upgrade", "Upgrade from: " + oldVersion + " to " + newVersion);
    }

    /**
     * Adds the audio length and size columns when upgrading from version 1 or 2
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO_upgrade", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by creating new tables");
        // Any other old version falls through and is only logged.
        if (oldVersion == 1 || oldVersion == 2) {
            db.execSQL("ALTER TABLE LISTENING_DIALOG ADD COLUMN '" + ListeningDialogDao.Properties.AudioLength.columnName+ "' INTEGER;");
            db.execSQL("ALTER TABLE LISTENING_DIALOG ADD COLUMN '" + ListeningDialogDao.Properties.AudioSize.columnName + "' LONG;");
        }
    }

    public DatabaseHelper(Context context, String name) {
        super(context, name);

        this.context = context;
        databaseName = name;
        databasePath = context.getDatabasePath(name).getParent() + "/";

        try {
            prepareDatabase();
        } catch (Exception e) {
            // Any failure while preparing surfaces as an Error, which catch (Exception) blocks
            // around the constructor do not catch.
            throw new Error("Unable to create database");
        }
    }

    /**
     * Check if database exists
     */
    private boolean databaseExists() {
        // This is true only if the file exists and opens with the password. An SQLiteException
        // deletes the file so that prepareDatabase rebuilds it, and a database that did open is
        // closed before returning.
        String dbPath = databasePath + databaseName;

        File dbExists = new File(dbPath);
        Database db = null;

        try {
            if(dbExists.exists())
            	db = getEncryptedWritableDb(App.databasePassword);
        } catch (SQLiteException e) {
            if(dbExists.exists())
                dbExists.delete();
            e.printStackTrace();
        }

        if (db != null) {
            db.close();
        }

        return db != null ? true : false;
    }

    /**
     * Prepare database
     */
    public void prepareDatabase() {
        if (!databaseExists()) {
        	//then create database by opening it, then copy the asset database into it
        	getEncryptedWritableDb(App.databasePassword).close();
            copyAssetDatabase();
        }
    }

    /**
     * Copy asset database
     */
    public void copyAssetDatabase() {
        InputStream myInput;
        OutputStream myOutput;
        byte[] buffer = new byte[1024];
        int length;
        String outFileName = databasePath + databaseName;

        try {
            myInput = context.getAssets().open("databases/" + databaseName);
            myOutput = new FileOutputStream(outFileName);

            // Copies in 1 KB chunks until read returns 0 or -1, and the copy replaces the file
            // just created by the open.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
                myOutput.flush();
            }

            myInput.close();
            myOutput.close();
        } catch (FileNotFoundException e) {
            // Errors, including a missing asset, are printed and swallowed, so prepareDatabase and
            // the constructor carry on.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
