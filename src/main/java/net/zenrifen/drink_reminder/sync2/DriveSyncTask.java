package net.zenrifen.drink_reminder.sync2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.i;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.m;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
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

    private final com.google.android.gms.drive.c driveClient;
    private final DrinkDatabase database;
    private final AtomicReference lock;
    private i resourceClient;
    private int retries = 0;
    private Context context = App.getInstance();

    private final static CustomPropertyKey syncIdKey = new CustomPropertyKey("SYNC_ID", 0);

    public DriveSyncTask(DrinkDatabase database, com.google.android.gms.drive.c driveClient, i resourceClient) {
        this.database = database;
        this.driveClient = driveClient;
        this.resourceClient = resourceClient;
        this.lock = new AtomicReference();
    }

    private String generateUniqueSuffix(List<k> files){
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < files.size(); ++i) {
            ids.add(files.get(i).a().get(syncIdKey));
        }
        String suffix;
        do suffix = DrinkTable.generateSyncId(); while (ids.contains(suffix));
        return suffix;
    }

    private void fetchSyncFile(i resourceClient, final BillingCallback<k> callback){
        String m_suffix = UserPreferences.getString2(context, "MY_FILE_SUFFIX", null);
        if(m_suffix != null)
            DriveHelper.findFile(resourceClient, m_suffix + "_sync.csv", callback);
        else
            callback.onSuccess(null);
    }

    private void syncMainDb(final List<k> list, final i resourceClient,
                              final BillingCallback<Boolean> callback) {

        Log.i("EC_SYNC_TASK", "Sync MainDB to the cloud ... " + Thread.currentThread().getName());

        long sync_rev = UserPreferences.getLong2(context, "DB_REV_LAST_SYNCED", -1);
        final long db_rev = UserPreferences.getLong2(context, "DB_REV", 0);
        if (sync_rev != db_rev) {
            findOrCreateSyncFile(list, resourceClient, new BillingCallback<com.google.android.gms.drive.e>() {
                @Override
                public void onSuccess(final com.google.android.gms.drive.e file) {
                    if (file == null) {
                        Log.i("EC_SYNC_TASK", "No file to upload MainDB into");
                        callback.onFailure();
                        return;
                    }
                    // open the sync file for writing
                    com.google.android.gms.tasks.Task<com.google.android.gms.drive.d> uploadTask =
                            resourceClient.a(file, 536870912);

                    uploadTask.addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.drive.d>() {
                        @Override
                        public void onSuccess(com.google.android.gms.drive.d contents) {
                            OutputStream outputStream = contents.d();
                            CsvBackupHelper.writeMainDbToStream(database, outputStream);
                            try {
                                Tasks.await(resourceClient.a(contents, null));
                            } catch (Exception e) {
                                callback.onFailure();
                                return;
                            }
                            Log.i("EC_SYNC_TASK", "Syncing MainDB to the cloud - DONE:   " + UserPreferences.getString2(context, "MY_FILE_SUFFIX", ""));

                            UserPreferences.putLong(context, "DB_REV_LAST_SYNCED", db_rev);
                            UserPreferences.putLong(context, "SYNC_FILE_MODIFIED", System.currentTimeMillis());
                            callback.onSuccess(true);
                        }
                    });

                    uploadTask.addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnFailureListener() {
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

    private void listSyncFiles(final BillingCallback<List<k>> callback){
        DriveHelper.queryFiles(resourceClient, "_sync.csv", new BillingCallback<List<k>>() {
            @Override
            public void onSuccess(List<k> data) {
                String m_suffix = UserPreferences.getString2(context, "MY_FILE_SUFFIX", null);
                if (m_suffix != null){
                    for(int i = 0; i < data.size(); ++i){
                        if(m_suffix.equals(data.get(i).a().get(syncIdKey))){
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

    private void createSyncFile(final List<k> list, final i resourceClient,
                              final BillingCallback<com.google.android.gms.drive.e> callback){

        final String suffix = generateUniqueSuffix(list);
        Log.i("EC_SYNC_TASK", "CREATE my sync file with suffix: " + suffix);

        final com.google.android.gms.tasks.Task<com.google.android.gms.drive.f> rootFolderTask = resourceClient.a();
        final com.google.android.gms.tasks.Task<com.google.android.gms.drive.d> createContentsTask = resourceClient.b();

        Tasks.whenAll(rootFolderTask, createContentsTask).continueWithTask(new com.google.android.gms.tasks.Continuation<Void, com.google.android.gms.tasks.Task<com.google.android.gms.drive.e>>() {
            @Override
            public com.google.android.gms.tasks.Task<com.google.android.gms.drive.e> then(com.google.android.gms.tasks.Task<Void> task) {
                com.google.android.gms.drive.f parent = rootFolderTask.getResult();
                com.google.android.gms.drive.d contents = createContentsTask.getResult();

                m changeSet =
                        new m.a_2()
                                .b(suffix + "_sync.csv")
                                .a(syncIdKey, suffix)
                                .a("text/plain")
                                .a();

                return resourceClient.a(parent, changeSet, contents);
            }
        }).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.drive.e>() {
            @Override
            public void onSuccess(com.google.android.gms.drive.e faleMetadata) {
                UserPreferences.putString(context, "MY_FILE_SUFFIX", suffix);
                callback.onSuccess(faleMetadata);
            }
        }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }
        });
    }

    private void findOrCreateSyncFile(final List<k> list, final i resourceClient,
                                      final BillingCallback<com.google.android.gms.drive.e> callback){

        fetchSyncFile(resourceClient, new BillingCallback<k>() {
            @Override
            public void onSuccess(k metadata) {
                com.google.android.gms.drive.e fileMetadata = null;
                if (metadata != null)
                    fileMetadata = metadata.b().a();
                if (fileMetadata == null)
                    createSyncFile(list, resourceClient, callback);
                else
                    callback.onSuccess(fileMetadata);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    private void requestForcedSync(){
        driveClient.a().addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("EC_SYNC_TASK", "FORCE SYNC after DONE");
                notifyDone();
            }
        }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("EC_SYNC_TASK", "FORCE SYNC after FAIL");
                notifyDone();
            }
        });
    }

    private void syncFromCloud() {
        listSyncFiles(new BillingCallback<List<k>>() {
            @Override
            public void onSuccess(final List<k> list) {

                if (list != null && list.size() > 0) {
                    Log.i("EC_SYNC_TASK", "Sync files have been found");

                    final List<com.google.android.gms.tasks.Task<?>> tasks = new ArrayList<>();
                    for (final k metadata : list) {
                        final long modified = metadata.c().getTime();
                        final String syncId = metadata.a().get(syncIdKey);
                        if (syncId == null)
                            continue;

                        if (modified == UserPreferences.getLong2(context, "SYNC_FILE_MODIFIED_" + syncId, 0)) {
                            Log.i("EC_SYNC_TASK", "Sync file has been processed already: " + metadata.d());
                            continue;
                        }

                        Log.i("EC_SYNC_TASK", "Syncing file:                         " + metadata.d());

                        final com.google.android.gms.drive.e file = metadata.b().a();
                        if (file == null) {
                            Log.i("EC_SYNC_TASK", "Can not obtain a file from metadata: " + metadata.d());
                            continue;
                        }

                        // open the remote sync file for reading
                        com.google.android.gms.tasks.Task<com.google.android.gms.drive.d> fetcher = resourceClient.a(file, 268435456);
                        tasks.add(fetcher.continueWithTask(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.Continuation<com.google.android.gms.drive.d, com.google.android.gms.tasks.Task<com.google.android.gms.drive.d>>() {
                            @Override
                            public com.google.android.gms.tasks.Task<com.google.android.gms.drive.d> then(com.google.android.gms.tasks.Task<com.google.android.gms.drive.d> task) {
                                InputStream inputStream = task.getResult().c();
                                synchronized (database) { // one file at a time: a drink in two files is merged once
                                    CsvBackupHelper.mergeStream(database, inputStream);
                                }
                                UserPreferences.putLong(context, "SYNC_FILE_MODIFIED_" + syncId, modified);
                                return task;
                            }
                        }));
                    }

                    Tasks.whenAll(tasks).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnSuccessListener<Void>() {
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
                    }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            notifyFailed();
                        }
                    });
                }
                else {
                    Log.i("EC_SYNC_TASK", "sync files have not been found");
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

    protected Void runSync(Void... param){

        synchronized (lock) {
            driveClient.a().addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i("EC_SYNC_TASK", "FORCE SYNC before DONE");
                    syncFromCloud();
                }
            }).addOnFailureListener(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.i("EC_SYNC_TASK", "FORCE SYNC before FAIL");
                    syncFromCloud();
                }
            });

            // block until notifyDone() or notifyFailed() wakes us up
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void notifyDone(){
        synchronized (lock) {
            lock.notifyAll();
        }
        onDone();
    }

    protected void onDone(){
        ;
    }

    protected void notifyFailed(){
        synchronized (lock) {
            lock.notifyAll();
        }
        onFailed();
    }

    protected void onFailed(){
        ;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... params) {
        return runSync(params);
    }

    @Override
    protected void onCancelled(){

    }
}
