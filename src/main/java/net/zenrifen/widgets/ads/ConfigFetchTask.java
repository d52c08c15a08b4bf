/*
 * Downloads a JSON config over HTTP GET on a background thread and delivers the body, or null on
 * any failure, to a listener. AsyncTask runs doInBackground off the main thread, where it calls
 * fetch with the given URLs. It then runs onPostExecute on the main thread, which passes the
 * result to the listener through deliverResult.
 */
package net.zenrifen.widgets.ads;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigFetchTask extends AsyncTask<String, Integer, String> {

    private final OnConfigFetchedListener listener;

    public interface OnConfigFetchedListener {
        void onConfigFetched(String json);
    }


    public ConfigFetchTask(OnConfigFetchedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the stream as UTF-8 in 1024-char chunks until read returns -1, then closes the reader;
     * an I/O error propagates to fetch's catch.
     */
    private String readStream(InputStream is) throws IOException {
        char[] buffer = new char[1024];
        StringBuilder builder = new StringBuilder();
        Reader reader = new InputStreamReader(is, "UTF-8");

        int read;
        while ((read = reader.read(buffer, 0, buffer.length)) >= 0) {
            builder.append(buffer, 0, read);
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Only params[0] is used. The result stays null unless the server answers 200 with a body.
     * Errors are logged or printed, not thrown, and finally disconnects the connection whenever it
     * was opened.
     */
    protected String fetch(String... params) {
        String urlString = params[0];
        String result = null;

        HttpURLConnection urlConnection = null;

        // contact server
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.connect();

            // check response
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    result = readStream(inputStream);
                }

            } else {
                String errorMessage = readStream(urlConnection.getErrorStream());
                Log.i("EC_FETCH__ADS_CONFIG", "Can not fetch AdsConfig by URL: " + urlString + " : " + errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    protected void deliverResult(String json) {
        super.onPostExecute(json);

        // With no listener the fetched result is simply discarded.
        if (listener != null) {
            listener.onConfigFetched(json);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        return fetch(urls);
    }

    @Override
    protected void onPostExecute(String json) {
        deliverResult(json);
    }
}
