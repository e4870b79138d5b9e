/*
 * Runs one HTTP request as an AsyncTask. onPreExecute may show a non-cancelable ProgressDialog
 * with the given message. doInBackground uses only the first URL passed to execute and returns the
 * body as text. onPostExecute dismisses the dialog and passes the text, with requestType, to the
 * listener. A non-empty params list turns the request into a form POST whose body getPostData
 * builds.
 */
package com.bratelix.httpclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Fetches one URL off the main thread and hands the body to the listener on the main thread.
 * With no params it is a GET; with params they are POSTed as an urlencoded form. A failed
 * request (no connection, non-2xx status) hands on "".
 */
public class AsyncHttpsRequest extends AsyncTask<String, Void, String> {

    private String message;
    private Context context;
    private ArrayList<Pair<String, String>> params;
    private CompleteTaskListner listener;
    /**
     * Handed back to completeTask unchanged, so one listener can tell its requests apart.
     */
    private int requestType;
    private boolean showProgress;
    /**
     * Created only when showProgress is set, hence the null check before dismiss.
     */
    private ProgressDialog progressDialog;

    public AsyncHttpsRequest(String message, Context context, ArrayList<Pair<String, String>> params,
                             CompleteTaskListner listener, int requestType, boolean showProgress) {
        this.message = message;
        this.context = context;
        this.params = params;
        this.listener = listener;
        this.requestType = requestType;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Callers build URLs by hand, e.g. "?visitdate=2019-8-5 9:7:3", so spaces are escaped
            // here.
            URL url = new URL(urls[0].replace(" ", "%20"));
            connection = (HttpURLConnection) url.openConnection();
            // Sets separate 30-second limits for connecting and for each read. Hitting either one
            // throws into the catch below.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            if (params != null && params.size() > 0) {
                // The body is encoded first so its exact byte length can go to
                // setFixedLengthStreamingMode. That sends it as Content-Length instead of
                // buffering the whole output.
                byte[] body = getPostData().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }

            // getResponseCode is the point where the request is sent and the status is read.
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                return "";
            }

            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Each read gives up to 4096 bytes. For example, 10000 bytes may arrive as 4096, 4096
            // and 1808, followed by -1 at the end of the stream.
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            inputStream.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return result.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the early return for a bad status and the catch.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
            // Only a JSONException from the listener is caught here. Any other exception it throws
            // reaches the main thread.
            listener.completeTask(result, requestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the pairs as key=value&key=value, each part UTF-8 urlencoded.
     */
    private String getPostData() throws UnsupportedEncodingException {
        // Example: the pairs ("name", "a b") and ("op", "x&y") give name=a+b&op=x%26y, since
        // URLEncoder turns a space into + and escapes &. A null key or value makes encode throw,
        // and the catch in doInBackground turns that into a failed request.
        StringBuilder postData = new StringBuilder();
        for (Pair<String, String> pair : params) {
            if (postData.length() > 0) {
                postData.append("&");
            }
            postData.append(URLEncoder.encode(pair.first, "UTF-8"));
            postData.append("=");
            postData.append(URLEncoder.encode(pair.second, "UTF-8"));
        }
        return postData.toString();
    }
}
