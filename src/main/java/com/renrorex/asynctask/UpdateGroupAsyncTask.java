/*
 * Uploads group edits as a multipart POST to new_updateGroup.php. The id, name, url and
 * description come from the four params, plus an optional gr_photo part taken from a remote
 * address, a local file or a cached default image. doInBackground returns the response body on
 * HTTP 200 and otherwise a plain error text. onPostExecute dismisses the dialog created in
 * onPreExecute, parses that text as JSON and passes the result to UpdateGroupCallBack.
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

public class UpdateGroupAsyncTask extends AsyncTask<String, Void, String> {
    private String TAG = UpdateGroupAsyncTask.class.getSimpleName();
    private Context mContext;
    ProgressDialog progressDialog;
    Uri groupImageUri;
    /**
     * When true, a cached defaultImage.png is attached as gr_photo if that file exists.
     */
    private boolean isNeedToAddDefaultImage;

    public UpdateGroupCallBack updateGroupCallBack;

    /**
     * groupImageUri may be null, or carry the text "no_image", to send no photo from the URI.
     */
    public UpdateGroupAsyncTask(Context context, boolean isNeedToAddDefaultImage, UpdateGroupCallBack updateGroupCallBack, Uri groupImageUri) {
        this.mContext = context;
        this.updateGroupCallBack = updateGroupCallBack;
        this.groupImageUri = groupImageUri;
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
        String api = mContext.getResources().getString(R.string.server_url) + "new_updateGroup.php";
        // This log line reads params[0] through params[3] before the try block, so the task must
        // be executed with at least four strings.
        Log.e(TAG, "Update Group Api : " + api + " ---> " + params[0] + " " + params[1] + " " + params[2] + " " + params[3]);
        HttpPost httppost = new HttpPost(api);
        try {
            // The progress listener ignores transfer counts; the entity only gathers the parts.
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {

                        }
                    }
            );
            File sourceFile = null;

            // String.valueOf turns a null URI into "null", so this check does not throw on null.
            // It clears the URI only for the text "no_image", in any letter case.
            if(String.valueOf(groupImageUri).equalsIgnoreCase("no_image"))
            {
               groupImageUri=null;
            }



            if(groupImageUri!=null)
            {


                // A URI whose text contains "http" is sent as a plain string, so the server gets
                // the address. Anything else is read as a local file path and uploaded as a file.
                if(groupImageUri.toString().contains("http"))
                {

                    entity.addPart("gr_photo",new StringBody(groupImageUri.toString()));


                }else
                {

                    sourceFile= new File(groupImageUri.getPath());
                    entity.addPart("gr_photo",new FileBody(sourceFile.getAbsoluteFile()));
                }






            }


            // This runs after the URI branch, so when both apply the entity carries two gr_photo
            // parts.
            if(isNeedToAddDefaultImage)
            {

                // The path is the external cache directory plus /defaultImage/defaultImage.png; if
                // that file is missing, nothing is added.
                File defaultImageFile=new File(mContext.getExternalCacheDir()+"/defaultImage/defaultImage.png");

                if (defaultImageFile.exists())
                {

                    entity.addPart("gr_photo", new FileBody(defaultImageFile.getAbsoluteFile()));

                }



            }


            Log.e(TAG, "sourceFile: "+sourceFile + "    groupImageUri: "+groupImageUri);






            // Parts map the params in order: 0 to gr_id, 1 to gr_name, 2 to gr_url, 3 to
            // gr_description.
            entity.addPart("gr_id", new StringBody(params[0]));
            entity.addPart("gr_name", new StringBody(params[1]));
            entity.addPart("gr_url", new StringBody(params[2]));
            entity.addPart("gr_description", new StringBody(params[3]));
            httppost.setEntity(entity);

            // Making server call
            HttpResponse resp = httpclient.execute(httppost);
            HttpEntity e = resp.getEntity();
            int status = resp.getStatusLine().getStatusCode();
            // Only status 200 keeps the body. For example, a 404 yields "Error occurred! Http
            // Status Code: 404", which later fails JSON parsing.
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
        // Shutdown runs after both the success path and the caught-failure paths, releasing the
        // client's connections.
        httpclient.getConnectionManager().shutdown();
        return sResponse;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null result returns early: the dialog stays up and the callback is not called.
        if(s==null){

            return;
        }
        // mContext must be an Activity, since it is cast. When that Activity is destroyed, the
        // dialog and the callback are skipped and only a log line is written.
        if (mContext!= null && !((Activity) mContext).isDestroyed())
        {
            Log.e(TAG, "Update Group Api Response: " + s);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {



                // Error text from doInBackground fails to parse here; the callback then gets a failure
                // reply from Excpetion2JSON with that text as the message.
                updateGroupCallBack.doPostExecute(new JSONObject(s));

            } catch (JSONException e) {
                e.printStackTrace();
                updateGroupCallBack.doPostExecute(Excpetion2JSON.getJSON(new Exception(s)));
            }


        }else {
            Log.e("Offline post", "On Destroyed");
        }
    }

    public interface UpdateGroupCallBack {

        void doPostExecute(JSONObject result);
    }

}
