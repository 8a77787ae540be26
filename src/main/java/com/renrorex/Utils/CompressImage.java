package com.renrorex.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo before it is cropped and uploaded: it is decoded at a power-of-two reduced size
 * (longest side below 2 * MAX_SIDE) and saved as a JPEG in the external cache's "compressed" folder.
 */
public class CompressImage {

    private static final int MAX_SIDE = 1024;
    private static final int QUALITY = 80;

    private final Context context;

    public CompressImage(Context context) {
        this.context = context;
    }

    /** Returns the path of the compressed copy, or the given path if it cannot be read or written. */
    public String compressImage(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return path;

        File dir = new File(context.getExternalCacheDir(), "compressed");
        dir.mkdirs();
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File file = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return file.getAbsolutePath();
    }
}
