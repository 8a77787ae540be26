package com.renrorex.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.renrorex.R;

/**
 * Dialogs and snackbars shown by the screens. The context must be an activity.
 */
public class AlertUtils {

    /** A message with an OK button that only closes it. */
    public static void showAlert(Context context, String message) {
        showAlert(context, null, message);
    }

    public static void showAlert(Context context, int messageResId) {
        showAlert(context, context.getString(messageResId));
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** OK runs okListener; cancelable says whether back or an outside tap closes the dialog. */
    public static void showAlert(Context context, String title, String message,
                                 DialogInterface.OnClickListener okListener, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setCancelable(cancelable)
                .show();
    }

    /** A question: OK runs okListener, Cancel runs cancelListener. */
    public static void showAlert(Context context, String title, String message,
                                 DialogInterface.OnClickListener okListener,
                                 DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setCancelable(cancelable)
                .show();
    }

    /** A message that only its OK button closes. */
    public static void showAlertWithFalse(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
    }

    /** One neutral OK button running listener; only that button closes the dialog. */
    public static void showCommonAlertDialogWithNeutralButton(Context context, String title, String message,
                                                              DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    /** A list of items; listener receives the index of the item tapped. */
    public static void showListAlert(Context context, String title, CharSequence[] items,
                                     DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, listener)
                .show();
    }

    /** Tells the user there is no connection; OK runs listener. */
    public static void showNetworkAlert(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.check_network)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    public static void showSnack(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
