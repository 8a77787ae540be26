package com.renrorex.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Target files for the camera and for cropping. Each create call makes a new name in the external
 * cache's "temp" folder and remembers it, so the get call finds the file after the camera app
 * returns, even if the activity was recreated meanwhile.
 */
public class TempManager {

    private static final String PREF_NAME = "temp_files";
    private static final String PICTURE = "picture";
    private static final String VIDEO = "video";

    public static File createTempPictureFile(Context context) {
        return create(context, PICTURE, "IMG_", ".jpg");
    }

    public static File createTempVideoFile(Context context) {
        return create(context, VIDEO, "VID_", ".mp4");
    }

    /** The picture file created last, or null if nothing has been written to it. */
    public static File getTempPictureFile(Context context) {
        return get(context, PICTURE);
    }

    /** The video file created last, or null if nothing has been written to it. */
    public static File getTempVideoFile(Context context) {
        return get(context, VIDEO);
    }

    private static File create(Context context, String key, String prefix, String extension) {
        File dir = new File(context.getExternalCacheDir(), "temp");
        dir.mkdirs();
        File file = new File(dir, prefix + System.currentTimeMillis() + extension);
        prefs(context).edit().putString(key, file.getAbsolutePath()).commit();
        return file;
    }

    private static File get(Context context, String key) {
        String path = prefs(context).getString(key, null);
        if (path == null) return null;
        File file = new File(path);
        return file.length() > 0 ? file : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
