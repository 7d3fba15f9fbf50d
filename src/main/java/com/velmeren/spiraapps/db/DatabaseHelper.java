package com.velmeren.spiraapps.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velmeren.spiraapps.utils.Constants;
import com.velmeren.spiraapps.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

// Each database version has its own file, dictionary_<version>.db; the current one is copied from assets/dictionary.db
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this changes the file name, so the asset is copied into a new file. Older files are
     * then found by getExistingDatabaseFileVersion.
     */
    private static final int DATABASE_VERSION = 230;
    private static final String ASSET_DATABASE_NAME = "dictionary.db";
    private final Context context;

    public DatabaseHelper(Context context) {
        // The application context is kept so that the helper never holds an activity.
        super(context.getApplicationContext(), getDatabaseFileName(DATABASE_VERSION), null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    /**
     * The database is never created here. If manageDatabase has not copied the file yet,
     * FileNotFoundException is thrown.
     */
    public SQLiteDatabase openDataBase() throws FileNotFoundException {
        File file = getDatabaseFile(context);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return getWritableDatabase();
    }

    /**
     * Empty because the schema and data come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty because a new version means a new file, not a migration.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String getDatabaseFileName(int version) {
        return "dictionary_" + version + ".db";
    }

    private static File getDatabaseFile(Context context) {
        return context.getApplicationContext().getDatabasePath(getDatabaseFileName(DATABASE_VERSION));
    }

    // An older database may sit in the external files folder or in the internal databases folder
    private static File[] getDatabaseFiles(Context context, int version) {
        // Both the external files folder and the base context's databases folder are searched for
        // the named version.
        ContextWrapper appContext = (ContextWrapper) context.getApplicationContext();
        String name = getDatabaseFileName(version);
        return new File[]{new File(appContext.getExternalFilesDir(null), name), appContext.getBaseContext().getDatabasePath(name)};
    }

    private static File findDatabaseFile(Context context, int version) {
        for (File file : getDatabaseFiles(context, version)) {
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    public static int getExistingDatabaseFileVersion(Context context) {
        // The search goes downward from the current version, so the newest file found wins. It
        // returns 0 when no version exists.
        for (int version = DATABASE_VERSION; version > 0; version--) {
            if (findDatabaseFile(context, version) != null) {
                return version;
            }
        }
        return 0;
    }

    public static void deleteDatabaseFile(Context context) {
        deleteDatabaseFile(context, DATABASE_VERSION);
    }

    public static void deleteDatabaseFile(Context context, int version) {
        for (File file : getDatabaseFiles(context, version)) {
            // deleteDatabase also removes the journal and other side files of each location.
            SQLiteDatabase.deleteDatabase(file);
        }
    }

    /**
     * Synchronized so that two callers never copy the asset at the same time.
     */
    public static synchronized void manageDatabase(Context context, boolean overwrite) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File file = getDatabaseFile(context);
            // Without overwrite an existing file is left as it is.
            if (file.exists()) {
                if (!overwrite) {
                    return;
                }
                SQLiteDatabase.deleteDatabase(file);
            }
            File folder = file.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // copy to a temporary file first so that a partial copy never looks like a database
            File tempFile = new File(folder, file.getName() + ".tmp");
            inputStream = context.getApplicationContext().getAssets().open(ASSET_DATABASE_NAME);
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();
            tempFile.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    // Saves the user data of an older database beside the current one, then removes the older database
    public static void backupInFile(Context context, int version) throws Exception {
        // With no file for that version, there is nothing to back up and nothing is deleted.
        File file = findDatabaseFile(context, version);
        if (file == null) {
            return;
        }
        DatabaseAccessor databaseAccessor = new DatabaseAccessor(context);
        // The current handle is kept so it can be put back and closed by closeDB after the swap.
        SQLiteDatabase currentDb = databaseAccessor.rdb;
        try {
            // The older file is opened read-only. If that fails, the accessor is closed before
            // rethrowing.
            databaseAccessor.rdb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            databaseAccessor.closeDB();
            throw e;
        }
        // getBackupBytes reads through rdb, which at this point is the older database.
        byte[] backupBytes = databaseAccessor.getBackupBytes();
        databaseAccessor.rdb.close();
        databaseAccessor.rdb = currentDb;
        databaseAccessor.closeDB();

        // the added words get their own file: they are loaded before the backup, so its history and study plan find them
        JSONObject backup = new JSONObject(new String(Utils.decompress(backupBytes), "UTF-8"));
        JSONArray addedWords = (JSONArray) backup.remove("a");
        Context appContext = context.getApplicationContext();
        if (addedWords != null) {
            FileOutputStream outputStream = new FileOutputStream(appContext.getDatabasePath(Constants.ADDED_WORD_FILE_NAME));
            try {
                outputStream.write(addedWords.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                outputStream.close();
                throw e;
            }
            outputStream.close();
        }
        // Everything left in the backup is compressed again into the backup file.
        FileOutputStream outputStream = new FileOutputStream(appContext.getDatabasePath(Constants.BACKUP_FILE_NAME));
        try {
            outputStream.write(Utils.compress(backup.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            outputStream.close();
            throw e;
        }
        outputStream.close();
        // The older database is deleted only after both files are written; an earlier exception
        // leaves it in place.
        deleteDatabaseFile(context, version);
    }
}
