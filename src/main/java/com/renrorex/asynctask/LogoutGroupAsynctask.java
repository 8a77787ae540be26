/*
 * Sends a group id, a user id and an action string as JSON with ServerRequest.postRequest while a
 * non-cancelable wait dialog is shown. After the dialog is dismissed, the reply goes to
 * LogoutCallBack on the main thread.
 */
package com.renrorex.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renrorex.R;
import com.renrorex.Utils.Excpetion2JSON;
import com.renrorex.Utils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutGroupAsynctask extends AsyncTask<String, Void, JSONObject> {

    private String TAG = LogoutGroupAsynctask.class.getSimpleName();
    private Context mContext;

    /**
     * Server reference
     */
    JSONObject jsonParams;
    String api;

    public LogoutCallBack logoutCallBack;
    ProgressDialog progressDialog;

    public interface LogoutCallBack {

        void logoutExecute(JSONObject jsonObject);
    }

    public LogoutGroupAsynctask(Context context, LogoutCallBack logoutCallBack) {
        mContext = context;
        this.logoutCallBack = logoutCallBack;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        try {

            api = mContext.getResources().getString(R.string.server_url) + "delete_grp_user.php";
            // Needs three strings: args[0] is the group id, args[1] is the user id, and args[2] is
            // the action value, sent as is.
            Log.e(TAG, "Delete Group User Api : " + api + " ---> " + args[0] + " " + args[1] + " " + args[2]);

            jsonParams = new JSONObject();
            jsonParams.put("gr_id", args[0]);
            jsonParams.put("gu_id", args[1]);
            jsonParams.put("action", args[2]);

            // Only JSONException is caught around this call, so only errors while building the
            // parameters become an Excpetion2JSON reply.
            return new ServerRequest(api, jsonParams).postRequest();

        } catch (JSONException e) {
            return Excpetion2JSON.getJSON(e);
        }
    }


    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        Log.e(TAG, "Delete Group User Api Response: " + jsonObject.toString());

        // onPreExecute always creates the dialog, so it is never null here.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
         // Runs on the main thread after the dialog is gone, with whatever object postRequest
         // returned.
         logoutCallBack.logoutExecute(jsonObject);
    }
}
