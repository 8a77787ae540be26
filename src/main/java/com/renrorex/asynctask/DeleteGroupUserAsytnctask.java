/*
 * Asks the server to delete a group user by sending the group id and user id as JSON, then hands
 * the reply to GroupUserDeleteCallBack on the main thread. doInBackground returns the
 * ServerRequest reply. If building the parameters fails, it returns an Excpetion2JSON object
 * instead, and if the server call throws UnexpectedServerException, it returns null.
 */
package com.renrorex.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renrorex.R;
import com.renrorex.Utils.Excpetion2JSON;
import com.renrorex.Utils.ServerRequest;
import com.renrorex.Utils.UnexpectedServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupUserAsytnctask extends AsyncTask<String, Void, JSONObject> {

    private String TAG = DeleteGroupUserAsytnctask.class.getSimpleName();
    private Context mContext;

    /**
     * Server reference
     */
    JSONObject jsonParams;
    String api;

    public interface GroupUserDeleteCallBack {

        void deleteExecute(JSONObject jsonObject);
    }

    /**
     * Reference for GroupUserDeleteCallBack call back
     */
    public GroupUserDeleteCallBack groupUserDeleteCallBack;

    public DeleteGroupUserAsytnctask(Context context, GroupUserDeleteCallBack groupUserDeleteCallBack) {
        mContext = context;
        this.groupUserDeleteCallBack = groupUserDeleteCallBack;
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        try {

            api = mContext.getResources().getString(R.string.server_url)+"deletegroup.php";
            // Needs two strings: args[0] is the group id and args[1] is the user id.
            Log.e(TAG, "Delete Group Api : " + api + "  --->  " + args[0] + " " + args[1]);

            jsonParams = new JSONObject();
            jsonParams.put("gr_id", args[0]);
            jsonParams.put("gu_id", args[1]);

            // sendRequest declares UnexpectedServerException; that case is printed and falls
            // through to return null.
            return new ServerRequest(api, jsonParams).sendRequest();

        } catch (JSONException e) {
            return Excpetion2JSON.getJSON(e);
        } catch (UnexpectedServerException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        Log.e(TAG, "Delete Group Api Response: " + jsonObject);

        // The callback is called even with null, so it must handle a missing reply; there is no
        // dialog and no activity check here.
        groupUserDeleteCallBack.deleteExecute(jsonObject);
    }
}
