/*
 * Fetches a signed policy over HTTP off the main thread, then applies whatever policy is cached.
 * doInBackground posts a JSON description of the app to a configurable URL, buffers the reply in
 * memory and hands the bytes to PolicyManager2.savePolicy, which verifies them and may replace the
 * cache. onPostExecute then calls PolicyManager2.applyPolicy on the main thread. Every failure in
 * the fetch is logged and swallowed, so the apply step still runs after a failed request, using
 * the previously cached or default policy.
 */
package com.lanretro.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

class PolicyFetchTask extends AsyncTask<Void, Integer, Void> {

    private Context taskContext = null;

    public PolicyFetchTask(Context ctx) {
        // Keeps the application context rather than the caller's, so the running task holds no
        // reference to a shorter-lived context such as an Activity.
        taskContext = ctx.getApplicationContext();
    }

    /**
     * Buffers the whole body before savePolicy sees it, because the signature check needs the
     * complete CMS blob; any error is printed and dropped, and the stream is closed in every case.
     */
    private void readPolicyResponse(HttpResponse hin) {
        ByteArrayOutputStream byteOut = null;
        byte[] bo;

        try {
            byteOut = new ByteArrayOutputStream();
            Utility.copyResponseContent(hin, byteOut);
            bo = byteOut.toByteArray();

            PolicyManager2.savePolicy(taskContext, bo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utility.closeQuietly(new Closeable[]{byteOut});
        }
    }


    protected Void fetchPolicy(Void... params) {
        try {
            // The endpoint comes from the PolicyUrl entry in the symcdata preferences, falling
            // back to the built-in default when that entry is unset.
            HttpPost request = new HttpPost(taskContext.getSharedPreferences("symcdata", Context.MODE_PRIVATE).getString("PolicyUrl", "https://policy.example/query/dpapi1/getPolicy"));

            JSONObject postjson = new JSONObject();
            postjson.put("appID", taskContext.getPackageName());
            postjson.put("appOS", "android");
            postjson.put("customerID", Utility.getCustomerId());
            postjson.put("appName", taskContext.getPackageManager().getApplicationLabel(taskContext.getApplicationInfo()));

            // The body is the JSON text encoded as UTF-8 but labelled text/plain.
            StringEntity reqEntity = new StringEntity(postjson.toString(), "UTF-8");
            reqEntity.setContentType("text/plain");
            request.setEntity(reqEntity);

            Configuration configuration = taskContext.getResources().getConfiguration();
            if (configuration != null) {
                    String lang = configuration.locale.getLanguage();
                    // Sends only the language code of the current locale, for example en, and
                    // omits the header when that code is empty.
                    if ((lang != null) & (lang.length() > 0)) {
                        request.setHeader("Accept-Language", lang);
                    }
            }

            HttpParams httpParameters = new BasicHttpParams();

            // Connect and read timeouts are both 25,000 ms, so a stalled server can hold this
            // background thread for about 25 s in each phase.
            int timeoutConnection = 25000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 25000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(request);

            StatusLine sl = response.getStatusLine();
            // A non-200 status is only logged; the body is still read and passed on, and
            // parsePolicy rejects it unless it is validly signed.
            if (sl.getStatusCode() != HttpStatus.SC_OK) {
                Log.e("App-Protection", "Error during fetch policy : " + Integer.toString(sl.getStatusCode()));
            }

            readPolicyResponse(response);
        } catch (Exception e) {
            Log.e("App-Protection", "Failed to fetch policy : " + e.getMessage());
        }

        return null;
    }

    /**
     * With flags of 0 no ACTION entry can make applyPolicy return true, and passing true for
     * isTestDevice lets SHUTDOWN entries take effect in release builds.
     */
    protected void applyFetchedPolicy(Void result) {
        PolicyManager2.applyPolicy(taskContext, 0, true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchPolicy(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyFetchedPolicy(result);
    }
}
