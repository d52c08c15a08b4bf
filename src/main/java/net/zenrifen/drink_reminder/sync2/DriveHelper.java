package net.zenrifen.drink_reminder.sync2;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.i;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public class DriveHelper {

    /**
     * Finds the file with the title. The callback receives its metadata, or null if there is none.
     */
    public static void findFile(i resourceClient, final String title, final BillingCallback<k> callback) {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, title))
                .build();

        runQuery(resourceClient, query, new BillingCallback<List<k>>() {
            @Override
            public void onSuccess(List<k> files) {
                Log.i("EC_DRIVE_HELPER", "Find file " + title + ": " + files.size());
                callback.onSuccess(files.isEmpty() ? null : files.get(0));
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Lists the files whose title contains the text.
     */
    public static void queryFiles(i resourceClient, String titlePart, final BillingCallback<List<k>> callback) {
        Query query = new Query.Builder()
                .addFilter(Filters.contains(SearchableField.TITLE, titlePart))
                .build();

        runQuery(resourceClient, query, callback);
    }

    private static void runQuery(i resourceClient, Query query, final BillingCallback<List<k>> callback) {
        resourceClient.query(query).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer buffer) {
                List<k> files = new ArrayList<>();
                for (k metadata : buffer) {
                    files.add(metadata.freeze());
                }
                buffer.release();
                callback.onSuccess(files);
            }
        }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("EC_DRIVE_HELPER", "Query FAIL: " + e);
                callback.onFailure();
            }
        });
    }
}
