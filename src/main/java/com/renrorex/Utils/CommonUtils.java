package com.renrorex.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.renrorex.constants.AppConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CommonUtils {

    /** Set by the screens once the runtime permissions they asked for are granted. */
    public static boolean PERMISSION_GRANT = false;

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long GROUP_LIFETIME_MS = TimeUnit.HOURS.toMillis(24);

    /**
     * URL-encodes (UTF-8) user text before it goes to the server or into a channel name, so any
     * language and emoji travel as plain ASCII. decodeString reverses it.
     */
    public static String encodeString(String text) {
        if (text == null) return null;
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Reverses encodeString. Text that is not validly encoded is returned unchanged. */
    public static String decodeString(String text) {
        if (text == null) return null;
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static boolean isConnectedToInternet(Context context) {
        return BDevice.isInternetConnected(context);
    }

    public static void showAlert(Context context, String message) {
        AlertUtils.showAlert(context, message);
    }

    /** Now, in UTC, as yyyy-MM-dd HH:mm:ss (the server's time format). */
    public static String getTodaysDate() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The given time in the device's time zone, as yyyy-MM-dd HH:mm:ss. */
    public static String getDateCurrentTimeZone(long timeMillis) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(timeMillis));
    }

    public static String formateDateFromstring(String inputFormat, String outputFormat, String date) {
        return DateConversion.getDateFromString(date, inputFormat, outputFormat);
    }

    /**
     * Whole minutes left in the 24 h life of a group created at createdAt (local
     * yyyy-MM-dd HH:mm:ss), never below 0. Text that is not such a date is returned unchanged.
     */
    public static String getGroupExpiryTimeHour(String createdAt) {
        try {
            long created = new SimpleDateFormat(DATE_TIME, Locale.US).parse(createdAt).getTime();
            return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeLeft(created)));
        } catch (ParseException | NullPointerException e) {
            return createdAt;
        }
    }

    /** Seconds left in the 24 h life of a group created at createdAt (local time), never below 0. */
    public static long getGroupExpiryTimeMinute(String createdAt) {
        long created = DateConversion.getTimeFromString(createdAt, DATE_TIME);
        return TimeUnit.MILLISECONDS.toSeconds(timeLeft(created));
    }

    private static long timeLeft(long createdMillis) {
        return Math.max(0, createdMillis + GROUP_LIFETIME_MS - System.currentTimeMillis());
    }

    /** A message id unique across devices: the group id and a random UUID. */
    public static String getUniqueId(String grId) {
        return grId + "_" + UUID.randomUUID().toString();
    }

    /** The outgoing message type for a message text: image 5, video 6, audio 7, else text 4. */
    public static int getMessageOutType(String message) {
        String text = message == null ? "" : message.toLowerCase(Locale.US);
        if (text.endsWith(".jpg") || text.endsWith(".jpeg") || text.endsWith(".png")) {
            return AppConstants.TYPE_MESSAGE_OUT_IMAGE;
        } else if (text.endsWith(".mp4")) {
            return AppConstants.TYPE_MESSAGE_OUT_VIDEO;
        } else if (text.endsWith(".mp3")) {
            return AppConstants.TYPE_MESSAGE_OUT_AUDIO;
        }
        return AppConstants.TYPE_MESSAGE_OUT_TEXT;
    }

    public static boolean isVideo(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".mp4");
    }

    /** The file path behind a media content uri; for any other uri, its path. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri, null, null);
            if (path != null) return path;
        }
        return uri.getPath();
    }

    /**
     * The file path behind a uri from the system picker (document uris included), or null when
     * none can be found.
     */
    public static String getPathforKitKatandAbove(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    if (docId.startsWith("raw:")) return docId.substring(4);
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                case "com.android.providers.media.documents":
                    Uri mediaUri;
                    if ("image".equals(split[0])) mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if ("video".equals(split[0])) mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    return getDataColumn(context, mediaUri, "_id=?", new String[]{split[1]});
                default:
                    return null;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException e) {
            // the provider has no _data column
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
