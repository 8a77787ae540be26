package com.renrorex.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Working files live in the app's external cache directory.
 */
public class FileUtils {

    /** Copies a raw (or bitmap drawable) resource, byte for byte, to the file at path. */
    public static void CopyRAWtoSDCard(Context context, int resId, String path) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        FileOutputStream out = new FileOutputStream(path);
        try {
            copyStream(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    /** Copies everything left in input to output; closes neither. */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * The working file "name.jpg" for a picked photo. The same name always gives the same file,
     * and its content is kept, so a copy written into it can be read back later.
     */
    public static File createNewTempProfileFile(Context context, String name) {
        File dir = new File(context.getExternalCacheDir(), "profile");
        dir.mkdirs();
        return new File(dir, name + ".jpg");
    }

    /** Writes bitmap as a JPEG named after name (letters and digits kept) and returns the file. */
    public static File saveBitmapToFile(Context context, Bitmap bitmap, String name) throws IOException {
        File dir = new File(context.getExternalCacheDir(), "shared");
        dir.mkdirs();
        File file = new File(dir, name.replaceAll("[^A-Za-z0-9_-]", "_") + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }
}
