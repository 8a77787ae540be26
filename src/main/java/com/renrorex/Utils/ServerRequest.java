package com.renrorex.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts params as a JSON body (Content-Type application/json, UTF-8) to url and parses the reply
 * as a JSON object.
 */
public class ServerRequest {

    private static final int TIMEOUT_MS = 30000;

    private final String url;
    private final JSONObject params;

    public ServerRequest(String url, JSONObject params) {
        this.url = url;
        this.params = params;
    }

    /**
     * Throws UnexpectedServerException when the server cannot be reached or answers with a
     * status other than 2xx, and JSONException when the reply is not a JSON object.
     */
    public JSONObject sendRequest() throws UnexpectedServerException, JSONException {
        String body;
        try {
            body = post();
        } catch (IOException e) {
            throw new UnexpectedServerException(e);
        }
        return new JSONObject(body);
    }

    /**
     * Never returns null: a transport failure or an HTTP error status comes back as the object
     * from Excpetion2JSON (status -4). A reply that is not a JSON object throws JSONException.
     */
    public JSONObject postRequest() throws JSONException {
        String body;
        try {
            body = post();
        } catch (IOException e) {
            return Excpetion2JSON.getJSON(e);
        }
        return new JSONObject(body);
    }

    private String post() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtils.copyStream(in, bytes);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
