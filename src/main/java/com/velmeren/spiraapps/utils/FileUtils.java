/*
 * Helpers built around the external storage root. The free-space queries use StatFs and report
 * bytes, or bytes scaled to KB, MB or GB. getFile builds a path under a folder named after the
 * last segment of the package name, creating that folder with a .nomedia marker the first time.
 * The byte and block queries return -1 when StatFs fails.
 */
package com.velmeren.spiraapps.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtils {

    public final static long SIZE_KB = 1024L;

    public final static long SIZE_MB = SIZE_KB * SIZE_KB;

    /**
     * 1024^3 = 1073741824, which needs the long arithmetic.
     */
    public final static long SIZE_GB = SIZE_KB * SIZE_KB * SIZE_KB;

    public final static File ROOT = Environment.getExternalStorageDirectory();

    public static long getExternalAvailableSpaceInBytes() {
        long availableSpace;
        try {
            StatFs stat = new StatFs(ROOT.getPath());
            // Both operands are cast to long before multiplying, so a large block count times the
            // block size does not overflow int.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            availableSpace = -1L;
        }
        return availableSpace;
    }

    public static long getExternalAvailableSpaceInKB() {
        return getExternalAvailableSpaceInBytes() / SIZE_KB;
    }

    /**
     * Integer division truncates, so 35.9 MB free reads as 35. A failed query gives -1 bytes,
     * which divides to 0, not -1.
     */
    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / SIZE_MB;
    }

    public static long getExternalAvailableSpaceInGB() {
        return getExternalAvailableSpaceInBytes() / SIZE_GB;
    }

    public static long getExternalStorageAvailableBlocks() {
        long availableBlocks;
        try {
            StatFs stat = new StatFs(ROOT.getPath());
            availableBlocks = stat.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
            availableBlocks = -1;
        }
        return availableBlocks;
    }

    public static final File getFile(Context context, String filename) {
        return getFile(context, null, filename);
    }

    public static final File getFile(Context context, String subFolderPath, String filename) {
        try {
            String packageName = context.getPackageName();
            int lastDotIndex = packageName.lastIndexOf('.');
            String path = packageName.substring(lastDotIndex + 1);
            // subFolderPath is appended with no separator in front, so it must start with one. For
            // example, package x.y.dict with "/words" gives <root>/dict/words/.
            File f = new File(ROOT, subFolderPath != null ? (path + subFolderPath + File.separator) : path);
            // The .nomedia marker is created only when the folder is newly made; an existing
            // folder is left as it is.
            if (!f.exists()) {
                f.mkdirs();
                File noMediaFile = new File(f, ".nomedia");
                if (!noMediaFile.exists()) {
                    File parent = noMediaFile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    noMediaFile.createNewFile();
                }
            }
            // A null filename still creates the folder but returns null.
            if (filename == null) {
                return null;
            } else {
                return new File(f, filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
