/*
 * Fetches the user count of one group by sending its id as JSON through ServerRequest, and passes
 * the reply to GroupUserCallBack on the main thread. No dialog is shown, and the activity's state
 * is not checked before the callback runs.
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

public class GroupUsersAsyncTask extends AsyncTask<String, Void, JSONObject> {

    private String TAG = GroupUsersAsyncTask.class.getSimpleName();
    private Context mContext;

    /**
     * Server reference
     */
    JSONObject jsonParams;
    String api;

    public interface GroupUserCallBack {

        void doPostExecute(JSONObject jsonObject);
    }

    /**
     * Reference for GroupUserCallBack call back
     */
    public GroupUserCallBack groupUserCallBack;

    public GroupUsersAsyncTask(Context context, GroupUserCallBack groupUserCallBack) {
        mContext = context;
        this.groupUserCallBack = groupUserCallBack;
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        try {

            api = mContext.getResources().getString(R.string.server_url)+"user_count.php";
            Log.e(TAG, "User Count Api : " + api + " ---> " + args[0]);

            jsonParams = new JSONObject();
            // Only args[0] is read, so a single string, the group id, is enough.
            jsonParams.put("gr_id", args[0]);

            return new ServerRequest(api, jsonParams).sendRequest();

        } catch (JSONException e) {
            return Excpetion2JSON.getJSON(e);
        } catch (UnexpectedServerException e) {
            e.printStackTrace();
        }
        // Reached only after UnexpectedServerException, in which case the callback receives null.
        return null;
    }


    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        Log.e(TAG, "Create Group Api Response : "+jsonObject);

        groupUserCallBack.doPostExecute(jsonObject);
    }
}
