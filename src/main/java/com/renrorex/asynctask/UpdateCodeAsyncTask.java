/*
 * Sends a group id and a new group code to the server's updateGroupCode.php as a JSON body on a
 * background thread. A non-cancelable wait dialog is shown in onPreExecute and dismissed in
 * onPostExecute. The reply, or a JSON built from a JSONException, reaches the caller through
 * UpdateGroupCallBack on the UI thread.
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

public class UpdateCodeAsyncTask extends AsyncTask<String, Void, JSONObject> {
    private String TAG = UpdateCodeAsyncTask.class.getSimpleName();
    private Context mContext;
    JSONObject jsonParams;
    String api;
    ProgressDialog progressDialog;
    public UpdateGroupCallBack updateGroupCallBack;

    public UpdateCodeAsyncTask(Context context, UpdateGroupCallBack updateGroupCallBack) {
        this.mContext = context;
        this.updateGroupCallBack = updateGroupCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Expects at least two params: params[0] goes out as gr_id and params[1] as gr_code. Only a
     * JSONException raised while building the body is turned into a reply; other failures are not
     * caught here.
     */
    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            api = mContext.getResources().getString(R.string.server_url) + "updateGroupCode.php";

            Log.e(TAG, "Group Code Update Api : " + api + " ---> " + params[0] + " " + params[1]);

            jsonParams = new JSONObject();
            jsonParams.put("gr_id", params[0]);
            jsonParams.put("gr_code", params[1]);
            ServerRequest sr = new ServerRequest(api, jsonParams);
            return sr.postRequest();
        } catch (final JSONException e) {
            return Excpetion2JSON.getJSON(e);
        }
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        Log.e(TAG, "Group Code Update Api Response: " + result.toString());
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The callback runs only after the dialog is closed, so the caller can show its own UI
        // straight away.
        updateGroupCallBack.doPostExecute(result);
    }

    /**
     * Implemented by the caller to receive the server reply, or the JSON built from the exception.
     */
    public interface UpdateGroupCallBack {
        void doPostExecute(JSONObject result);
    }

}
