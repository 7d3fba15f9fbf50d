/*
 * Application subclass that decides where the app's databases are stored. The overridden
 * getDatabasePath points into the app's external files directory when the saved storage preference
 * is on and the space check passes, and otherwise falls back to the platform's internal database
 * path. initSharedPreference reads that preference lazily from a private SharedPreferences file
 * into the isOnSdCard field, and the getter, the setter and the path lookup each call it first.
 * managePreviousDatabaseFile moves files out of a folder at the external storage root, named after
 * the last segment of the package name, into the external files directory, then deletes that
 * folder.
 */
package com.velmeren.spiraapps.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DictionaryApp extends Application {
    /**
     * Preference key for the storage choice; a missing value reads as true, so external storage is
     * the default.
     */
    private static final String KEY_IS_ON_SDCARD = "KEY_IS_ON_SDCARD";
    private boolean isOnSdCard;
    /**
     * Receives the exception last caught by getDatabasePath.
     */
    private Exception lastException;
    private SharedPreferences sharedPreferences;

    /**
     * Reads the preference only on the first successful call; after that the null check keeps the
     * cached isOnSdCard, which only setOnSdCard updates. If getSharedPreferences throws, the field
     * stays null and the next call tries again.
     */
    private void initSharedPreference() {
        try {
            if (sharedPreferences == null) {
                sharedPreferences = getSharedPreferences("APP_MODE", MODE_PRIVATE);
                isOnSdCard = sharedPreferences.getBoolean(KEY_IS_ON_SDCARD, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnSdCard(boolean isOnSdCard) {
        initSharedPreference();
        this.isOnSdCard = isOnSdCard;
        // commit writes synchronously, so the value is on disk before the method returns. If the
        // preferences could not be loaded, sharedPreferences is null here and the call throws to
        // the caller.
        sharedPreferences.edit().putBoolean(KEY_IS_ON_SDCARD, isOnSdCard).commit();
    }

    public boolean isOnSdCard() {
        initSharedPreference();
        return isOnSdCard;
    }

    /**
     * Uses external storage only when the preference is on, getExternalFilesDir is non-null, and
     * the file already exists or at least 35 MB is free. For example, with 20 MB free a new
     * database goes to the internal path, while an existing external one stays external. If an
     * exception is caught, the method returns whatever file was built so far, which may be null.
     */
    @Override
    public File getDatabasePath(String name) {
        File file = null;
        try {
            initSharedPreference();
            if (isOnSdCard) {
                File externalFilesDir = getExternalFilesDir(null);
                file = new File(externalFilesDir, name);
                // A new database goes to external storage only when it is there and has enough free space
                if (externalFilesDir != null && (file.exists() || FileUtils.getExternalAvailableSpaceInMB() >= 35)) {
                    // Makes sure the directory exists before the database file is created inside
                    // it.
                    if (!externalFilesDir.exists()) {
                        externalFilesDir.mkdirs();
                    }
                    return file;
                } else {
                    return super.getDatabasePath(name);
                }
            } else {
                return super.getDatabasePath(name);
            }
        } catch (Exception e) {
            lastException = e;
            e.printStackTrace();
        }
        return file;
    }

    public void managePreviousDatabaseFile() {
        try {
            String packageName = getPackageName();

            // For a package name a.b.c the old folder is c under the external storage root.
            File oldDirectory = new File(Environment.getExternalStorageDirectory(),
                    packageName.substring(packageName.lastIndexOf('.') + 1) + File.separator);
            if (oldDirectory.exists() && oldDirectory.isDirectory()) {
                File destinationDirectory = getExternalFilesDir(null);
                // listFiles returns null on an I/O error, hence the check below.
                File[] childFiles = oldDirectory.listFiles();
                // One 1 KB buffer is reused for every file copied.
                byte[] buffer = new byte[1024];
                if (childFiles != null) {
                    for (int i = 0; i < childFiles.length; i++) {
                        FileInputStream fis = null;
                        FileOutputStream fos = null;
                        try {
                            File file = childFiles[i];
                            if (file.isFile()) {
                                // Keeps the same name in the destination, overwriting any file
                                // already there.
                                File destinationFile = new File(destinationDirectory, file.getName());
                                fis = new FileInputStream(file);
                                fos = new FileOutputStream(destinationFile);
                                int length;
                                while ((length = fis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, length);
                                }
                                fos.close();
                                fis.close();
                            }
                            // Runs for directories too, and for files only after a full copy,
                            // since a failed copy jumps to the catch first. A non-empty
                            // subdirectory cannot be deleted this way.
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Closes whichever streams were opened before the failure; errors
                            // while closing are ignored.
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (fis != null) {
                                    fis.close();
                                }
                            } catch (Exception e2) {
                            }
                        }
                    }
                }
                // File.delete fails while anything is left inside, such as a file whose copy
                // failed, so the folder then stays for a later call.
                oldDirectory.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
