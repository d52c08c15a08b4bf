package net.zenrifen.drink_reminder.sync2;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Drive title searches. Callbacks run on AsyncTask's thread pool, not on the main thread, so UI
 * work in them must be posted to it.
 */
public class DriveHelper {

    /**
     * Finds the file with the title. The callback receives its metadata, or null if there is none.
     */
    public static void findFile(DriveResourceClient resourceClient, final String title, final BillingCallback<Metadata> callback) {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, title))
                .build();

        runQuery(resourceClient, query, new BillingCallback<List<Metadata>>() {
            @Override
            public void onSuccess(List<Metadata> files) {
                Log.i("EC_DRIVE_HELPER", "Find file " + title + ": " + files.size());
                // When several files share the title, the first one the query returns is taken.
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
    public static void queryFiles(DriveResourceClient resourceClient, String titlePart, final BillingCallback<List<Metadata>> callback) {
        Query query = new Query.Builder()
                .addFilter(Filters.contains(SearchableField.TITLE, titlePart))
                .build();

        runQuery(resourceClient, query, callback);
    }

    private static void runQuery(DriveResourceClient resourceClient, Query query, final BillingCallback<List<Metadata>> callback) {
        resourceClient.query(query).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer buffer) {
                List<Metadata> files = new ArrayList<>();
                for (Metadata metadata : buffer) {
                    // freeze copies the metadata out of the buffer; without the copy the entries
                    // would be invalid once the buffer is released.
                    files.add(metadata.freeze());
                }
                // Released after the copy loop and before the callback, which only sees the frozen
                // copies.
                buffer.release();
                callback.onSuccess(files);
            }
        }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The exception is only logged; the callback learns of the failure but not its
                // cause.
                Log.i("EC_DRIVE_HELPER", "Query FAIL: " + e);
                callback.onFailure();
            }
        });
    }
}
