package com.renrorex.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.renrorex.constants.AppConstants;

/**
 * Runtime permissions for the camera and external storage. The check methods ask for a missing
 * permission (the answer arrives in onRequestPermissionsResult with request code 1008 or 1009);
 * the settings pages are opened with request codes 1011 and 1010.
 */
public class MarshMallowPermissionUtils {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** True if the camera may be used; otherwise asks for it and returns false. */
    public static boolean checkCameraPermission(Activity activity) {
        if (requestCameraPermission(activity)) return true;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                AppConstants.RC_MARSH_MALLOW_CAMERA_PERMISSION);
        return false;
    }

    /** True if external storage may be used; otherwise asks for it and returns false. */
    public static boolean checkExternalStoragePermission(Activity activity) {
        if (crequestExternalStoragePermission(activity)) return true;
        ActivityCompat.requestPermissions(activity, STORAGE,
                AppConstants.RC_MARSH_MALLOW_READ_EXTERNAL_STORAGE_PERMISSION);
        return false;
    }

    /** Whether the camera permission is granted now, e.g. on return from the settings page. */
    public static boolean requestCameraPermission(Activity activity) {
        return isGranted(activity, Manifest.permission.CAMERA);
    }

    /** Whether the storage permissions are granted now, e.g. on return from the settings page. */
    public static boolean crequestExternalStoragePermission(Activity activity) {
        for (String permission : STORAGE) {
            if (!isGranted(activity, permission)) return false;
        }
        return true;
    }

    public static void navigateToSettingsPageForCamera(Activity activity) {
        openAppSettings(activity, AppConstants.RC_CAMERA);
    }

    public static void navigateToSettingsPageForExternalStorage(Activity activity) {
        openAppSettings(activity, AppConstants.RC_EXTERNAL_STORAGE);
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
