/*
 * Uploads a new group to the server as a multipart POST and hands the reply to a callback as JSON.
 * onPreExecute shows a non-cancelable wait dialog on the main thread. doInBackground builds the
 * form from the string arguments plus an optional image file, and returns either the raw body or
 * an error text. onPostExecute dismisses the dialog, parses that text and calls CreateGrpCallBack.
 * The constructor's Context is cast to Activity, so it must be one; when that activity is already
 * destroyed, no dialog is shown and the callback is not called.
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

public class CreateGroupAsynctask extends AsyncTask<String, Void, String> {

    private String TAG = CreateGroupAsynctask.class.getSimpleName();
    private Context mContext;

    /**
     * Reference for CreateGrpCallBack call back
     */
    public CreateGrpCallBack createGrpCallBack;

    /**
     * Created only in onPreExecute while the activity is alive; onPostExecute reads it under the
     * same liveness check.
     */
    ProgressDialog progressDialog;
    /**
     * Optional image to upload; when it is null the form carries no photo part.
     */
    Uri groupImageUri;

    /**
     * Receives either the parsed server reply or, when the reply text is not a JSON object, an
     * object built by Excpetion2JSON; it runs on the main thread.
     */
    public interface CreateGrpCallBack {
        void doPostExecute(JSONObject jsonObject);
    }

    public CreateGroupAsynctask(Context context, CreateGrpCallBack createGrpCallBack, Uri groupImageUri) {
        mContext = context;
        this.createGrpCallBack = createGrpCallBack;
        this.groupImageUri = groupImageUri;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The cast requires an Activity context, and a destroyed activity cannot host a dialog, so
        // in that case the dialog is skipped.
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
        // 30000 ms means the connection attempt gives up after 30 seconds; this sets only the
        // connect timeout, not a read timeout.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        String url;
        url = mContext.getResources().getString(R.string.server_url)+"new_create_group.php";
        // This reads args[4] before the try block, so callers must pass at least five strings or
        // the task fails with ArrayIndexOutOfBoundsException; args[3] is never sent.
        Log.e(TAG, "Create Group Api : " + url + " ---> " + args[0] + " " + args[1] + " " + args[2] + " " +args[4]);

        HttpPost httppost = new HttpPost(url);
        String message = "";
        try {


            // The progress listener ignores the byte counts, so the upload reports no progress.
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(

                    new AndroidMultiPartEntity.ProgressListener() {

                        @Override

                        public void transferred(long num) {

                        }

                    });

            File sourceFile = null;

            if(groupImageUri != null){
                 // getPath keeps only the path part of the URI, so this expects a URI that points
                 // at a local file.
                 sourceFile = new File(groupImageUri.getPath());
                 entity.addPart("gr_photo", new FileBody(sourceFile.getAbsoluteFile()));
            }


            Log.e(TAG, "sourceFile: "+sourceFile +"    groupImageUri: "+ groupImageUri);

            // The fields map args[0], args[1], args[2] and args[4] to the group name, url,
            // description and creation time.
            entity.addPart("gr_name",
                    new StringBody(args[0]));

            entity.addPart("gr_url",
                    new StringBody(args[1]));

            entity.addPart("gr_description",
                    new StringBody(args[2]));

            entity.addPart("gr_created_at",
                    new StringBody(args[4]));

            httppost.setEntity(entity);

            // Making server call
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity r_entity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 yields plain text rather than JSON. onPostExecute then
            // fails to parse it and passes the text to the callback as a failure.
            if (statusCode == 200) {
                // Server response
                message = EntityUtils.toString(r_entity);
            } else {
                message = "Error occurred! Http Status Code: "+ statusCode;
            }

        } catch (ClientProtocolException e) {
            // A network or protocol failure becomes the exception text, which onPostExecute turns
            // into a failure reply because it is not JSON.
            message = e.toString();
        } catch (IOException e) {
            message = e.toString();
        }
        // Each task builds its own client, so its connection manager is shut down here after
        // either a reply or a caught failure.
        httpclient.getConnectionManager().shutdown();
        return message;

    }


    @Override
    protected void onPostExecute(final String message) {
        super.onPostExecute(message);
        Log.e(TAG, "Create Group Api Response : " + message);

        // The result is delivered only to a live activity; otherwise the reply is logged and
        // dropped.
        if (mContext != null && !((Activity) mContext).isDestroyed()) {
            try {

                if (mContext != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // A response that is not a JSON object throws here; the callback then gets the error
                // text as a failure reply from Excpetion2JSON.
                JSONObject jsonObject = new JSONObject(message);

                createGrpCallBack.doPostExecute(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // The raw text is wrapped in an Exception so the callback sees the same error text
                // that was logged.
                createGrpCallBack.doPostExecute(Excpetion2JSON.getJSON(new Exception(message)));
            }
        }
    }
}
