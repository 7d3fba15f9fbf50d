package com.velmeren.spiraapps.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final String IMAGE_FILE_NAME = "image_from_uri.tmp";

    /**
     * Copies the image behind a camera or gallery Uri into a file of the cache folder.
     */
    public static File convertImageUriToFile(Uri imageUri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        // The same file name on every call, so each copy overwrites the last. The returned file
        // holds only the newest image.
        File file = new File(context.getCacheDir(), IMAGE_FILE_NAME);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            int read = 0;
            byte[] bytes = new byte[2048];
            while ((read = in.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            in.close();
        }
        return file;
    }

    /**
     * Decodes the image scaled down by a power of two, keeping it at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only outWidth and outHeight. No pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // The loop doubles the factor while both halved sides still reach the requested size, so
        // each side stays at least the request. For example, 4000x3000 for 1000x750 gives 4, which
        // decodes at 1000x750. Both requested sizes must be above 0; decodeFile replaces 0 and
        // negative sizes.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes the background image for a container of width x height; the screen size stands in for a 0 size
     * (the container is not laid out yet).
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // A size of 0 or less is replaced by the screen size in pixels.
        if (width <= 0) {
            width = metrics.widthPixels;
        }
        if (height <= 0) {
            height = metrics.heightPixels;
        }
        return decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height);
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels. When nothing changes, for example at 0 degrees,
        // the platform may return source itself.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
