/*
 * Loads the private chat list of a group. The group id is posted as JSON with
 * ServerRequest.postRequest under a wait dialog, and the reply goes to PrivateChatCallBack on the
 * main thread. The callback may throw JSONException; it is caught and printed, so a reply the
 * callback cannot parse does not escape the task.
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

public class PrivateChatNotiAsyncTask extends AsyncTask<String, Void, JSONObject> {

    private String TAG = PrivateChatNotiAsyncTask.class.getSimpleName();
    private Context mContext;

    /**
     * Server reference
     */
    JSONObject jsonParams;
    String api;

    public PrivateChatCallBack privateChatCallBack;
    ProgressDialog progressDialog;

    public interface PrivateChatCallBack {

        /**
         * Implementations may parse the reply and throw JSONException; the task catches it in
         * onPostExecute.
         */
        void doPostExecute(JSONObject jsonObject) throws JSONException ;
    }
    

    public PrivateChatNotiAsyncTask(Context context, PrivateChatCallBack privateChatCallBack) {
        mContext = context;
        this.privateChatCallBack = privateChatCallBack;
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

            api = mContext.getResources().getString(R.string.server_url) + "private_chat_list.php";
            Log.e(TAG, "Private Chat list Api : " + api + " ---> " + args[0]);

            jsonParams = new JSONObject();
            // Only args[0], the group id, is read.
            jsonParams.put("gr_id", args[0]);

            return new ServerRequest(api, jsonParams).postRequest();

        } catch (JSONException e) {
            // Only an error while building the parameters is turned into an Excpetion2JSON reply
            // here.
            return Excpetion2JSON.getJSON(e);
        }
    }


    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        Log.e(TAG, "Private chat list Api Response: " + jsonObject.toString());

        try {
            // The dialog is closed before the callback runs, so it closes even when the callback
            // throws.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            privateChatCallBack.doPostExecute(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
