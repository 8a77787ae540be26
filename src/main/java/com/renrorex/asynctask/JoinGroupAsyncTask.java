/*
 * Joins a group by its code. A wait dialog is shown, the code is sent as JSON through
 * ServerRequest, and the reply goes to JoinGroupCallBack after the dialog is closed. Both caught
 * failures in doInBackground, a JSON error and UnexpectedServerException, reach the callback as
 * Excpetion2JSON objects rather than as null.
 */
package com.renrorex.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renrorex.R;
import com.renrorex.Utils.Excpetion2JSON;
import com.renrorex.Utils.ServerRequest;
import com.renrorex.Utils.UnexpectedServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters are Objects, and args[0] is put into the JSON as given, so its runtime type
 * decides how the code is written.
 */
public class JoinGroupAsyncTask extends AsyncTask<Object, Void, JSONObject> {

    private String TAG = JoinGroupAsyncTask.class.getSimpleName();
    private Context mContext;

    /** Server reference */
    JSONObject jsonParams;
    String api;

    public JoinGroupCallBack joinGroupCallBack;
    ProgressDialog progressDialog;

    public interface JoinGroupCallBack{
        void doPostExecute(JSONObject jsonObject);
    }


    public JoinGroupAsyncTask(Context context, JoinGroupCallBack joinGroupCallBack){
        mContext = context;
        this.joinGroupCallBack = joinGroupCallBack;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is shown without checking whether the activity is alive, so the task must be
        // started with a running activity's context.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected JSONObject doInBackground(Object... args) {
        try {

            api = mContext.getResources().getString(R.string.server_url)+"join_group.php";
            Log.e(TAG, "Joi Group Api : " + api +" ---> " + args[0]);

            jsonParams    = new JSONObject();
            jsonParams.put("gr_code", args[0]);

            return new ServerRequest(api, jsonParams).sendRequest();

        } catch (JSONException e) {
            return Excpetion2JSON.getJSON(e);
        } catch (UnexpectedServerException e) {
            e.printStackTrace();
            // An unreachable server or an error status reaches the callback as a failure reply.
            return Excpetion2JSON.getJSON(e);
        }
    }


    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        Log.e(TAG, "Join Group Api Response: " + jsonObject);

        // The dialog always exists here because onPreExecute creates it without conditions.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        joinGroupCallBack.doPostExecute(jsonObject);
    }
}
