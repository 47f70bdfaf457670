/*
 * Uploads unuploaded telemetry rows to a server on a background thread and, if asked, shuts the
 * app down afterwards. doUpload reads rows through TelemetryManager.getUnuploaded and sends them
 * in batches of 20 with uploadRecords. Each batch is deleted through
 * TelemetryManager.deleteRecords only after uploadRecords reports success. A batch counts as sent
 * only on HTTP 200 with a JSON body whose code is 0. onPostExecute runs the optional shutdown on
 * the main thread once the upload pass ends.
 */
package com.lanretro.mobile.rootdetective;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import com.lanretro.mobile.Utility;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<Void, Void, Void> {

    private Context appContext = null;
    /**
     * When true, the app shuts down after the upload pass whatever its outcome, including when the
     * pass is skipped for lack of network.
     */
    private boolean shutdownOnFinish = false;

    public UploadTask(Context context, boolean shutdown) {
        this.appContext = context;
        this.shutdownOnFinish = shutdown;
    }

    /**
     * check code in the server response
     * 
     * @param response HTTP response
     * @return true when code equals 0, false otherwise
     */
    private boolean isSuccessResponse(HttpResponse response) {
        ByteArrayOutputStream baos = null;
        boolean result = true;
        try {
            baos = new ByteArrayOutputStream();
            Utility.copyResponseContent(response, baos);
            String content = new String(baos.toByteArray());
            JSONObject responseJson = new JSONObject(content);
            Utility.logDebug(responseJson);
            // A missing code reads as -1, so only an explicit 0 counts as success. Unreadable or
            // non-JSON bodies fail through the catch.
            if (responseJson == null || responseJson.optInt("code", -1) != 0) {
                Log.d("App-Protection", "Failed to parse the response");
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            Utility.closeQuietly(new Closeable[] {baos});
        }
        return result;
    }

    private boolean uploadRecords(JSONArray records) {
        boolean success = false;
        Log.i("App-Protection", "UPLOADING...");
        Utility.logDebug("Uploading records : " + records.toString());

        try {
            // The endpoint comes from the TelemetryUrl key in the app's private preferences, with
            // a built-in default when the key is absent.
            HttpPost httpRequest = new HttpPost(appContext.getSharedPreferences("symcdata", Context.MODE_PRIVATE).getString("TelemetryUrl", "https://api.example/upload/api1/json"));
            StringEntity entity = new StringEntity(records.toString(), "UTF-8");
            entity.setContentType("text/plain");
            httpRequest.setEntity(entity);
            Configuration configuration = appContext.getResources().getConfiguration();
            if (configuration != null) {
                String language = configuration.locale.getLanguage();
                // The language header is sent only when the locale has a non-empty language code.
                if ((language != null) & (language.length() > 0)) {
                    httpRequest.setHeader("Accept-Language", language);
                }
            }
            HttpParams httpParameters = new BasicHttpParams();
            // Connecting and each socket read both time out after 25 seconds. A timeout is caught
            // below, and the batch is reported as failed.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 25000);
            HttpConnectionParams.setSoTimeout(httpParameters, 25000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(httpRequest);
            StatusLine statusLine = response.getStatusLine();
            // Any status other than 200 fails the batch without reading the body.
            if (statusLine.getStatusCode() != 200) {
                Log.e("App-Protection",
                        "Error during upload : " + Integer.toString(statusLine.getStatusCode()));
            } else {
                success = isSuccessResponse(response);
            }
        } catch (Exception e) {
            Log.e("App-Protection", "Failed to upload : " + e.getMessage());
        }
        return success;
    }

    /**
     * Send unuploaded data to server
     * 
     */
    protected Void doUpload(Void... params) {
        // When Utility.getNetworkStatus reports 0, the pass is skipped entirely and the records
        // stay stored for a later run.
        if (Utility.getNetworkStatus(appContext) == 0) {
            return null;
        }
        Map<Long, JSONObject> records = TelemetryManager.getUnuploaded(appContext);
        List<Long> recordTimeStamps = new ArrayList<Long>();
        Iterator<Long> timeStamps = records.keySet().iterator();

        JSONArray uploadData = new JSONArray();
        int counter = 0;
        // Records arrive in ascending timestamp order. Example: 45 records go out as batches of
        // 20, 20 and 5, with the last batch sent by the block after the loop.
        while (timeStamps.hasNext()) {
            Long key = timeStamps.next();
            JSONObject value = records.get(key);
            recordTimeStamps.add(key);
            uploadData.put(value);

            counter++;
            if (counter % 20 == 0) {
                // A failed batch is neither deleted nor flagged, so it is sent again on a later
                // run. The loop moves on to the next batch either way.
                if (uploadRecords(uploadData)) {
                    Log.i("App-Protection", "Uploaded records : " + uploadData.length());
                    Utility.logDebug("Uploaded records : " + uploadData.toString());
                    Utility.logDebug("Deleted records : "
                            + TelemetryManager.deleteRecords(appContext, recordTimeStamps));
                }
                // New containers start the next batch. The old list may also have been trimmed by
                // deleteRecords.
                recordTimeStamps = new ArrayList<Long>();
                uploadData = new JSONArray();
            }
        }
        // Sends the final partial batch. When the record count is an exact multiple of 20, the
        // list is empty and nothing more is sent.
        if (recordTimeStamps.size() > 0) {
            if (uploadRecords(uploadData)) {
                Log.i("App-Protection", "Uploaded records : " + uploadData.length());
                Utility.logDebug("Uploaded records : " + uploadData.toString());
                Utility.logDebug("Deleted records : "
                        + TelemetryManager.deleteRecords(appContext, recordTimeStamps));
            }
        }
        Log.i("App-Protection", "Upload finished");
        return null;
    }

    protected void onUploadDone(Void arg0) {

        // Exit after reporting security concern
        if (shutdownOnFinish) {
            Utility.shutdown("Security concern was found. Shutdown the app");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doUpload(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onUploadDone(result);
    }

}
