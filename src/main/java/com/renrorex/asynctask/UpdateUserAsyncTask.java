/*
 * Uploads a group member's profile as a multipart POST to new_update_user.php. The group id, user
 * id and name come from three params, plus an optional gu_photo part from a remote address, a
 * local file or a cached default image. doInBackground returns the body on HTTP 200 or an error
 * text. On a live Activity, onPostExecute dismisses the dialog, writes the returned "users" object
 * into the local database through GroupDataOperation, and then passes the parsed reply to
 * UpdateUserCallBack.
 */
package com.renrorex.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.renrorex.R;
import com.renrorex.Utils.AndroidMultiPartEntity;
import com.renrorex.Utils.Excpetion2JSON;
import com.renrorex.database.GroupDataOperation;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserAsyncTask extends AsyncTask<String, Void, String> {
    private String TAG = UpdateUserAsyncTask.class.getSimpleName();
    private Context mContext;
    ProgressDialog progressDialog;
    private Uri profileImageUri;
    /**
     * When true, a cached defaultImage.png is attached as gu_photo if that file exists.
     */
    private boolean isNeedToAddDefaultImage;

    public UpdateUserCallBack updateUserCallBack;

    /**
     * profileImageUri may be null to send no photo from the URI. No text is treated as a "no
     * photo" marker here, so any non-null URI is either sent or read as a file.
     */
    public UpdateUserAsyncTask(Context context, boolean isNeedToAddDefaultImage, UpdateUserCallBack updateUserCallBack, Uri profileImageUri) {
        this.mContext = context;
        this.updateUserCallBack = updateUserCallBack;
        this.profileImageUri = profileImageUri;
        this.isNeedToAddDefaultImage = isNeedToAddDefaultImage;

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
    protected String doInBackground(String... params) {
        String sResponse;
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Only the connect timeout is set, to 30000 ms (30 seconds).
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        String api = mContext.getResources().getString(R.string.server_url) + "new_update_user.php";
        // This log line reads params[0] through params[2] outside the try block, so the task must
        // be executed with at least three strings.
        Log.e(TAG, "Update User Api : " + api + " ---> " + params[0] + " " + params[1] + " " + params[2]);
        HttpPost httppost = new HttpPost(api);
        try {
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {

                        }
                    }
            );
            File sourceFile = null;

            if(profileImageUri!=null)
            {
                // A URI containing "http" is sent as its text; any other URI is read as a local
                // file path and uploaded.
                if (profileImageUri.toString().contains("http")) {
                    entity.addPart("gu_photo", new StringBody(profileImageUri.toString()));

                } else {
                    sourceFile = new File(profileImageUri.getPath());
                    entity.addPart("gu_photo", new FileBody(sourceFile.getAbsoluteFile()));
                }
            }




            // This runs after the URI branch, so when both apply the entity carries two gu_photo
            // parts.
            if (isNeedToAddDefaultImage) {
                File defaultImageFile = new File(mContext.getExternalCacheDir() + "/defaultImage/defaultImage.png");
                if (defaultImageFile.exists()) {
                    entity.addPart("gu_photo", new FileBody(defaultImageFile.getAbsoluteFile()));
                }
            }
            Log.e(TAG, "sourceFile: "+sourceFile + "    groupImageUri: "+profileImageUri);
            // Parts map the params in order: 0 to gr_id, 1 to gu_id, 2 to gu_name.
            entity.addPart("gr_id", new StringBody(params[0]));
            entity.addPart("gu_id", new StringBody(params[1]));
            entity.addPart("gu_name", new StringBody(params[2]));

            httppost.setEntity(entity);

            // Making server call
            HttpResponse resp = httpclient.execute(httppost);
            HttpEntity e = resp.getEntity();
            int status = resp.getStatusLine().getStatusCode();
            // Only status 200 keeps the body. Any other status, such as 500, yields "Error
            // occurred! Http Status Code: 500", which later fails JSON parsing.
            if (status == 200) {
                sResponse = EntityUtils.toString(e);
            } else {

                sResponse = "Error occurred! Http Status Code: "+ status;

            }
            Log.e("mytag", "Response : " + sResponse);

        } catch (ClientProtocolException e) {
            sResponse = e.toString();
        } catch (IOException e) {
            sResponse = e.toString();
        }
        httpclient.getConnectionManager().shutdown();
        return sResponse;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.e(TAG,"update user profile = "+s);
        // mContext must be an Activity, since it is cast. If it has been destroyed, nothing
        // further happens: no dismiss, no database write and no callback.
        if (mContext!= null && !((Activity) mContext).isDestroyed())
        {
            Log.e(TAG, "Update User Api Response: " + s);

            // mContext is already known to be non-null from the outer check, so only the dialog
            // state decides here.
            if (mContext!= null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Store the updated user in the local database
            try
            {
                // Expects a reply shaped like {"users": {...}} holding gr_id, gu_id, gu_name and
                // gu_photo. optString gives an empty string for any missing key. Non-JSON text or
                // a missing "users" object throws, and that is only printed.
                JSONObject groupObject = new JSONObject(s).getJSONObject("users");
                new GroupDataOperation().updateuserPhotoinGroup(groupObject.optString("gr_id"), groupObject.optString("gu_id"), groupObject.optString("gu_name"), groupObject.optString("gu_photo"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The response is parsed again on its own, so the callback runs even if the
                // database update failed. When the response is not JSON, it gets a failure reply
                // from Excpetion2JSON with that text as the message.
                updateUserCallBack.doPostExecute(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
                updateUserCallBack.doPostExecute(Excpetion2JSON.getJSON(new Exception(s)));
            }
        }
    }

    public interface UpdateUserCallBack {

        void doPostExecute(JSONObject result);
    }

}
