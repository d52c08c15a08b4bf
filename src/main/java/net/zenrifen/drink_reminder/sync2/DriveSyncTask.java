/*
 * Syncs the drink database with CSV files on Drive whose titles end in "_sync.csv", one of them
 * owned by this app under the suffix kept in MY_FILE_SUFFIX. doInBackground calls runSync, which
 * asks Drive to sync and then runs syncFromCloud. That step lists the other sync files and merges
 * each one changed since it was last processed. syncMainDb then uploads the local database to the
 * own file, creating it if needed, when DB_REV differs from the last synced revision, and a final
 * Drive sync ends the run. Each step is a callback on THREAD_POOL_EXECUTOR, while runSync's thread
 * waits on lock until notifyDone or notifyFailed wakes it.
 */
package net.zenrifen.drink_reminder.sync2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.zenrifen.drink_reminder.App;
import net.zenrifen.drink_reminder.backup.CsvBackupHelper;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.DrinkTable;
import net.zenrifen.widgets.preferences.UserPreferences;

public class DriveSyncTask extends AsyncTask<Void, Double, Void> {

    private final DriveClient driveClient;
    private final DrinkDatabase database;
    /**
     * Used only as a monitor for runSync's wait and the notifyAll calls; its referenced value is
     * never set.
     */
    private final AtomicReference lock;
    private DriveResourceClient resourceClient;
    private int retries = 0;
    private Context context = App.getInstance();

    /**
     * Holds each sync file's suffix, so files can be told apart and this app's own file can be
     * recognised in a listing.
     */
    private final static CustomPropertyKey syncIdKey = new CustomPropertyKey("SYNC_ID", 0);

    public DriveSyncTask(DrinkDatabase database, DriveClient driveClient, DriveResourceClient resourceClient) {
        this.database = database;
        this.driveClient = driveClient;
        this.resourceClient = resourceClient;
        this.lock = new AtomicReference();
    }

    /**
     * Gathers the SYNC_ID of every listed file and draws ids from DrinkTable.generateSyncId until
     * one is not among them.
     */
    private String generateUniqueSuffix(List<Metadata> files){
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < files.size(); ++i) {
            ids.add(files.get(i).getCustomProperties().get(syncIdKey));
        }
        String suffix;
        do suffix = DrinkTable.generateSyncId(); while (ids.contains(suffix));
        return suffix;
    }

    /**
     * With no stored suffix there is nothing to look up, so it reports null at once, and
     * findOrCreateSyncFile takes that as the signal to create a file.
     */
    private void fetchSyncFile(DriveResourceClient resourceClient, final BillingCallback<Metadata> callback){
        String m_suffix = UserPreferences.getString(context, "MY_FILE_SUFFIX", null);
        if(m_suffix != null)
            DriveHelper.findFile(resourceClient, m_suffix + "_sync.csv", callback);
        else
            callback.onSuccess(null);
    }

    /**
     * Uploads only when DB_REV differs from DB_REV_LAST_SYNCED, and the callback receives true
     * after an upload and false when skipped; with neither value stored the defaults are -1 and 0,
     * so the first run uploads, while DB_REV 7 against a last synced 7 skips.
     */
    private void syncMainDb(final List<Metadata> list, final DriveResourceClient resourceClient,
                              final BillingCallback<Boolean> callback) {

        Log.i("EC_SYNC_TASK", "Sync MainDB to the cloud ... " + Thread.currentThread().getName());

        long sync_rev = UserPreferences.getLong(context, "DB_REV_LAST_SYNCED", -1);
        final long db_rev = UserPreferences.getLong(context, "DB_REV", 0);
        if (sync_rev != db_rev) {
            findOrCreateSyncFile(list, resourceClient, new BillingCallback<DriveFile>() {
                @Override
                public void onSuccess(final DriveFile file) {
                    if (file == null) {
                        Log.i("EC_SYNC_TASK", "No file to upload MainDB into");
                        callback.onFailure();
                        return;
                    }
                    // open the sync file for writing
                    Task<DriveContents> uploadTask =
                            resourceClient.openFile(file, DriveFile.MODE_WRITE_ONLY);

                    uploadTask.addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<DriveContents>() {
                        @Override
                        public void onSuccess(DriveContents contents) {
                            // The write-only handle receives the whole local database, newest
                            // first, as replacement contents.
                            OutputStream outputStream = contents.getOutputStream();
                            CsvBackupHelper.writeMainDbToStream(database, outputStream);
                            try {
                                // Blocks this pool thread until Drive accepts the contents; on
                                // failure it returns before the revision is stored, so the next
                                // run tries the upload again.
                                Tasks.await(resourceClient.commitContents(contents, null));
                            } catch (Exception e) {
                                callback.onFailure();
                                return;
                            }
                            Log.i("EC_SYNC_TASK", "Syncing MainDB to the cloud - DONE:   " + UserPreferences.getString(context, "MY_FILE_SUFFIX", ""));

                            // Stores the revision read before the upload began, not a fresh read.
                            UserPreferences.putLong(context, "DB_REV_LAST_SYNCED", db_rev);
                            UserPreferences.putLong(context, "SYNC_FILE_MODIFIED", System.currentTimeMillis());
                            callback.onSuccess(true);
                        }
                    });

                    uploadTask.addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.i("EC_SYNC_TASK", "Syncing MainDB to the cloud - FAIL");
                            callback.onFailure();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }
        else {
            Log.i("EC_SYNC_TASK", "MainDB is already up-to-sync");
            callback.onSuccess(false);
        }
    }

    /**
     * Queries files matching "_sync.csv" and drops the first one whose SYNC_ID equals the stored
     * suffix, so only other files are merged and own-file lookup goes through fetchSyncFile.
     */
    private void listSyncFiles(final BillingCallback<List<Metadata>> callback){
        DriveHelper.queryFiles(resourceClient, "_sync.csv", new BillingCallback<List<Metadata>>() {
            @Override
            public void onSuccess(List<Metadata> data) {
                String m_suffix = UserPreferences.getString(context, "MY_FILE_SUFFIX", null);
                if (m_suffix != null){
                    for(int i = 0; i < data.size(); ++i){
                        if(m_suffix.equals(data.get(i).getCustomProperties().get(syncIdKey))){
                            data.remove(i);
                            break;
                        }
                    }
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * The root folder and empty contents are requested in parallel, and whenAll waits for both
     * before their results are read.
     */
    private void createSyncFile(final List<Metadata> list, final DriveResourceClient resourceClient,
                              final BillingCallback<DriveFile> callback){

        final String suffix = generateUniqueSuffix(list);
        Log.i("EC_SYNC_TASK", "CREATE my sync file with suffix: " + suffix);

        final Task<DriveFolder> rootFolderTask = resourceClient.getRootFolder();
        final Task<DriveContents> createContentsTask = resourceClient.createContents();

        Tasks.whenAll(rootFolderTask, createContentsTask).continueWithTask(new Continuation<Void, Task<DriveFile>>() {
            @Override
            public Task<DriveFile> then(Task<Void> task) {
                DriveFolder parent = rootFolderTask.getResult();
                DriveContents contents = createContentsTask.getResult();

                MetadataChangeSet changeSet =
                        new MetadataChangeSet.Builder()
                                .setTitle(suffix + "_sync.csv")
                                .setCustomProperty(syncIdKey, suffix)
                                .setMimeType("text/plain")
                                .build();

                return resourceClient.createFile(parent, changeSet, contents);
            }
        }).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<DriveFile>() {
            @Override
            public void onSuccess(DriveFile file) {
                // The suffix is saved only after Drive created the file, so a failed creation
                // stores no suffix and the next run tries creating again.
                UserPreferences.putString(context, "MY_FILE_SUFFIX", suffix);
                callback.onSuccess(file);
            }
        }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }
        });
    }

    /**
     * Reuses the file found under the stored suffix; when there is no suffix or no match, it
     * creates a new one.
     */
    private void findOrCreateSyncFile(final List<Metadata> list, final DriveResourceClient resourceClient,
                                      final BillingCallback<DriveFile> callback){

        fetchSyncFile(resourceClient, new BillingCallback<Metadata>() {
            @Override
            public void onSuccess(Metadata metadata) {
                DriveFile file = null;
                if (metadata != null)
                    file = metadata.getDriveId().asDriveFile();
                if (file == null)
                    createSyncFile(list, resourceClient, callback);
                else
                    callback.onSuccess(file);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Either outcome ends the run with notifyDone, so a failed sync request after the upload does
     * not mark the run as failed.
     */
    private void requestForcedSync(){
        driveClient.requestSync().addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("EC_SYNC_TASK", "FORCE SYNC after DONE");
                notifyDone();
            }
        }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("EC_SYNC_TASK", "FORCE SYNC after FAIL");
                notifyDone();
            }
        });
    }

    /**
     * Merges before uploading, so the uploaded file also carries drinks merged from other files.
     */
    private void syncFromCloud() {
        listSyncFiles(new BillingCallback<List<Metadata>>() {
            @Override
            public void onSuccess(final List<Metadata> list) {

                if (list != null && list.size() > 0) {
                    Log.i("EC_SYNC_TASK", "Sync files have been found");

                    final List<Task<?>> tasks = new ArrayList<>();
                    for (final Metadata metadata : list) {
                        // The last processed modified time of each file is kept under
                        // SYNC_FILE_MODIFIED_ plus its id; for example, file "abc" with modified
                        // time 5000 and a stored 5000 is skipped, while a newer 6000 is merged
                        // again.
                        final long modified = metadata.getModifiedDate().getTime();
                        final String syncId = metadata.getCustomProperties().get(syncIdKey);
                        // Files without a SYNC_ID are skipped because the time key needs it.
                        if (syncId == null)
                            continue;

                        if (modified == UserPreferences.getLong(context, "SYNC_FILE_MODIFIED_" + syncId, 0)) {
                            Log.i("EC_SYNC_TASK", "Sync file has been processed already: " + metadata.getTitle());
                            continue;
                        }

                        Log.i("EC_SYNC_TASK", "Syncing file:                         " + metadata.getTitle());

                        final DriveFile file = metadata.getDriveId().asDriveFile();
                        if (file == null) {
                            Log.i("EC_SYNC_TASK", "Can not obtain a file from metadata: " + metadata.getTitle());
                            continue;
                        }

                        // open the remote sync file for reading
                        Task<DriveContents> fetcher = resourceClient.openFile(file, DriveFile.MODE_READ_ONLY);
                        tasks.add(fetcher.continueWithTask(AsyncTask.THREAD_POOL_EXECUTOR, new Continuation<DriveContents, Task<DriveContents>>() {
                            @Override
                            public Task<DriveContents> then(Task<DriveContents> task) {
                                InputStream inputStream = task.getResult().getInputStream();
                                synchronized (database) { // one file at a time: a drink in two files is merged once
                                    CsvBackupHelper.mergeStream(database, inputStream);
                                }
                                // Stored only after the contents were read, so a file whose
                                // opening fails makes task.getResult throw here and is tried again
                                // on the next run.
                                UserPreferences.putLong(context, "SYNC_FILE_MODIFIED_" + syncId, modified);
                                return task;
                            }
                        }));
                    }

                    // Waits for every merge before uploading; if any download fails, whenAll fails
                    // and the upload is skipped, and if every file was skipped the list is empty
                    // and whenAll completes at once.
                    Tasks.whenAll(tasks).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            syncMainDb(list, resourceClient, new BillingCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean updated) {
                                    requestForcedSync();
                                }

                                @Override
                                public void onFailure() {
                                    notifyFailed();
                                }
                            });
                        }
                    }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            notifyFailed();
                        }
                    });
                }
                else {
                    Log.i("EC_SYNC_TASK", "sync files have not been found");
                    // Nothing to merge, so the upload runs directly with the same list.
                    syncMainDb(list, resourceClient, new BillingCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean updated) {
                            requestForcedSync();
                        }

                        @Override
                        public void onFailure() {
                            notifyFailed();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                notifyFailed();
            }
        });
    }

    /**
     * Asks Drive to sync first so the listing sees current remote files; syncFromCloud runs
     * whether or not that request succeeds.
     */
    protected Void runSync(Void... param){

        // The lock is held from before the listeners are registered until wait releases it, so
        // notifyAll cannot run before this thread is waiting and a wake-up cannot be missed.
        synchronized (lock) {
            driveClient.requestSync().addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i("EC_SYNC_TASK", "FORCE SYNC before DONE");
                    syncFromCloud();
                }
            }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.i("EC_SYNC_TASK", "FORCE SYNC before FAIL");
                    syncFromCloud();
                }
            });

            // block until notifyDone() or notifyFailed() wakes us up
            try {
                // wait releases the lock, letting notifyDone or notifyFailed take it from a pool
                // thread; an interrupt also ends the wait and the method returns.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Wakes runSync first and then runs onDone on the calling pool thread, not on the UI thread.
     */
    protected void notifyDone(){
        synchronized (lock) {
            lock.notifyAll();
        }
        onDone();
    }

    /**
     * Empty hook for subclasses, called after every successful run.
     */
    protected void onDone(){
        ;
    }

    protected void notifyFailed(){
        synchronized (lock) {
            lock.notifyAll();
        }
        onFailed();
    }

    /**
     * Empty hook for subclasses, called when listing, merging, creating or uploading fails.
     */
    protected void onFailed(){
        ;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * The whole sync finishes inside this call, because runSync blocks until a notify, so
     * AsyncTask's post-execute step follows the end of the sync.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return runSync(params);
    }

    @Override
    protected void onCancelled(){

    }
}
