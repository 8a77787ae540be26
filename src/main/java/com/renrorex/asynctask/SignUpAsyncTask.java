/*
 * Registers or updates a group user with a multipart POST, optionally with a profile photo, then
 * acts on the reply on the main thread. doInBackground returns the raw body or an error text.
 * onPostExecute parses it once into jsonObjectpost; only while the activity lives does it close
 * the dialog, copy the returned user into the local group data, warn about a duplicate name and
 * call SignupCallBack. The Context must be an Activity because both main-thread methods cast it.
 */
package com.renrorex.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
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

public class SignUpAsyncTask extends AsyncTask<String, Void, String> {

    private String TAG = SignUpAsyncTask.class.getSimpleName();
    private Context mContext;
    /**
     * Either a remote address, sent as text, or a local file URI, uploaded as a file; when it is
     * null no photo is sent.
     */
    private Uri profileImageUri;

    ProgressDialog progressDialog;
    public SignupCallBack signupCallBack;

    public interface SignupCallBack {
        void doPostExecute(JSONObject jsonObject);
    }

    public SignUpAsyncTask(Context context, SignupCallBack signupCallBack, Uri profileImageUri) {
        mContext = context;
        this.signupCallBack = signupCallBack;
        this.profileImageUri = profileImageUri;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A destroyed activity gets no dialog, so progressDialog can stay null; onPostExecute
        // checks for that.
        if (mContext != null && !((Activity) mContext).isDestroyed()) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... args) {

        BasicHttpParams httpParameters = new BasicHttpParams();
        // Connection attempts time out after 30000 ms, which is 30 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        String url;
        url = mContext.getResources().getString(R.string.server_url)+"new_sign_up1.php";

        HttpPost httppost = new HttpPost(url);
        // This reads args[4] outside the try block, so at least five strings are required; args[2]
        // is never sent.
        Log.e(TAG, "Sign up Api : " + url + " ---> " + args[0] + " " + args[1] + " " + args[3] + " " + args[4]);

        String message = "";

        try {

            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(

                    new AndroidMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {

                        }

                    });

            File sourceFile = null;

            if (profileImageUri != null) {

                // Any URI whose text contains http is treated as remote. For example, an https
                // address is sent as a plain string field, while a local path is read and uploaded
                // as a file body.
                if(profileImageUri.toString().contains("http")){
                    entity.addPart("gu_photo", new StringBody(profileImageUri.toString()));
                }else {
                    sourceFile = new File(profileImageUri.getPath());
                    entity.addPart("gu_photo", new FileBody(sourceFile.getAbsoluteFile()));
                }

            }

            Log.e(TAG, "sourceFile: " + sourceFile + "    groupImageUri: " + profileImageUri);
            // The fields map args[0], args[1], args[3] and args[4] to the group id, user name,
            // device id and admin flag.
            entity.addPart("gr_id",
                    new StringBody(args[0]));

            entity.addPart("gu_name",
                    new StringBody(args[1]));

            entity.addPart("gu_device_id",
                    new StringBody(args[3]));

            entity.addPart("gu_admin",
                    new StringBody(args[4]));

            httppost.setEntity(entity);

            // Making server call
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity r_entity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // Server response
                message = EntityUtils.toString(r_entity);
            } else {
                message = "Error occurred! Http Status Code: " + statusCode;
            }

            Log.e("mytag", "Response : " + message);

        } catch (ClientProtocolException e) {
            message = e.toString();
        } catch (IOException e) {
            message = e.toString();
        } catch (Exception e) {
            message = e.toString();
        }
        // Runs after a reply or any caught failure, releasing the client this task created.
        httpclient.getConnectionManager().shutdown();
        return message;

    }


    @Override
    protected void onPostExecute(final String message) {
        super.onPostExecute(message);

        // Parsed before the activity check. When the body is not a JSON object, for example an
        // error text, it becomes a failure reply from Excpetion2JSON carrying that text.
        JSONObject jsonObjectpost = null;
        try {
            jsonObjectpost = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObjectpost = Excpetion2JSON.getJSON(new Exception(message));
        }

        // When the activity is gone, the parsed reply is discarded and neither the alert nor the
        // callback runs.
        if (mContext != null && !((Activity) mContext).isDestroyed()) {

            Log.e(TAG, "Sign up Api Response: " + message);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            /** updating the user info in the group when the profile is updated successfully */

            try {

                // The body is parsed again to read its user object; a reply without one throws,
                // the exception is printed, and the local update is skipped.
                JSONObject jsonObject = (new JSONObject(message)).getJSONObject("user");
                // Writes the returned group id, user id, name and photo into the local group data.
                new GroupDataOperation().updateuserPhotoinGroup(jsonObject.optString("gr_id"), jsonObject.optString("gu_id"),
                        jsonObject.optString("gu_name"), jsonObject.optString("gu_photo"));
            }catch (Exception e){
                e.printStackTrace();
            }


            Log.d("TAG", "========post=duplicate name=========" + jsonObjectpost);

            try {

                // A status of -2 marks a duplicate user name. getInt throws when status is missing
                // or not numeric; that exception is printed and ignored.
                if (jsonObjectpost.getInt("status") == -2) {
                    // The alert only informs the user; the callback below still runs with the same
                    // reply.
                    AlertUtils.showCommonAlertDialogWithNeutralButton(mContext, mContext.getResources().getString(R.string.app_name),
                            "Duplicate user name, please enter another name", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            try{
                // When the reply was not JSON the callback receives the failure reply built above.
                // Exceptions it throws are printed, not propagated.
                signupCallBack.doPostExecute(jsonObjectpost);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
