/*
 * Handles Firebase instance ID token refreshes. onTokenRefresh reads the current token, logs it,
 * opens the session data and passes the token to sendRegistrationToServer. UpdateTokenAsyncTask
 * builds a JSON body from a user id and token on a background thread, sends it with ServerRequest
 * and logs whatever response comes back.
 */
package com.renrorex.services;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renrorex.Utils.Excpetion2JSON;
import com.renrorex.Utils.ServerRequest;
import com.renrorex.Utils.SessionData;
import com.renrorex.Utils.UnexpectedServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService  extends FirebaseInstanceIdService {

    /**
     * Assigned only in onTokenRefresh, so sendRegistrationToServer depends on that method having
     * run first.
     */
    SessionData session;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Refreshed token:", " " + refreshedToken);

        session = new SessionData(getApplicationContext());

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token){
        if(!token.equals("")) {
            if (!session.getUserId().equals("-1")) {
            }
        }
    }
    public static class UpdateTokenAsyncTask extends AsyncTask<String, Void, JSONObject> {

        JSONObject jsonParams;
        String api;

        @Override
        protected JSONObject doInBackground(String... params) {
            // params[0] must be the user id and params[1] the token; passing fewer than two values
            // throws an uncaught index exception.
            try {
                api = "http://203.0.113.10/agtvapp/updateToken.php";
                jsonParams = new JSONObject();
                jsonParams.put("userId", params[0]);
                jsonParams.put("token", params[1]);
                return new ServerRequest(api, jsonParams).sendRequest();
            } catch (JSONException e) {
                // A JSON build failure returns an error object built from the exception, while a
                // server failure falls through and returns null.
                return Excpetion2JSON.getJSON(e);
            } catch (UnexpectedServerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // response is null when the server request failed
            Log.e("response", String.valueOf(response));
        }
    }
}
