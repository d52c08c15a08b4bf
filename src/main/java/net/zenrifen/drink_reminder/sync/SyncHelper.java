/*
 * Decides when to run the Drive sync and lets only one DriveSyncTask start while another is marked
 * in progress or running. Callers go through sync: the client overload gets an account by silent
 * sign-in, and the account overload then either starts at once when forced or checks syncIfDue.
 * startSync runs the task on the thread pool and posts each state change as a SyncEvent on the
 * EventBus. The static syncInProgress flag follows those posts.
 */
package net.zenrifen.drink_reminder.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.sync2.DriveSyncTask;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.event.SyncEvent;
import net.zenrifen.widgets.event.SyncPayload;

import org.greenrobot.eventbus.EventBus;

public class SyncHelper {

    // interval between 2 cloud syncs
    private static final Long SYNC_INTERVAL_MS = 3 * 60 * 1000l;

    /**
     * Latest task, kept so that one still running blocks a new start.
     */
    private static DriveSyncTask syncTask;
    /**
     * True from the in-progress post until the done or fail post.
     */
    private static boolean syncInProgress = false;

    /**
     * Syncs when the stored revision differs from the last synced one, or when 3 * 60 * 1000 =
     * 180000 ms have passed since the last successful sync. With no keys stored, -1 differs from 0
     * and the time since 0 is huge, so a first run goes on to startSync.
     */
    private static void syncIfDue(GoogleSignInAccount account, Context context) {

        // has database been modified since last sync?
        boolean databaseChanged = AppSettings.getLong(context, "DB_REV_LAST_SYNCED", -1L)
                != AppSettings.getLong(context, "DB_REV", 0L);

        long lastSyncTime = AppSettings.getLong(context, "LAST_SYNC_TIME", 0L);

        // has interval for periodic cloud synchronization reached?
        boolean timeElapsed = System.currentTimeMillis() - lastSyncTime >= SYNC_INTERVAL_MS;

        if (databaseChanged || timeElapsed) {
            Log.i("EC_SYNC_HELPER", "Sync - now: " + databaseChanged + " | " + timeElapsed);
            startSync(account, context);
        } else {
            Log.i("EC_SYNC_HELPER", "Sync - not now: " + databaseChanged + " | " + timeElapsed);
        }
    }

    public static void sync(boolean forced, GoogleSignInAccount account, Context context) {
        Log.i("EC_SYNC_HELPER", "sync");
        if (forced) {
            startSync(account, context);
        } else {
            syncIfDue(account, context);
        }
    }

    /**
     * A task that has already succeeded is used at once; otherwise the listener waits for it. Any
     * throwable inside the listener, including one from the sync call itself, is logged and
     * reported to callback when one is given.
     */
    public static void sync(final boolean forced, GoogleSignInClient signInClient, final Context context, final SignInFailureCallback callback) {
        Task<GoogleSignInAccount> task = signInClient.silentSignIn();
        if (task.isSuccessful()) {
            GoogleSignInAccount signedInAccount = task.getResult();
            sync(forced, signedInAccount, context);
        } else {
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        sync(forced, account, context);
                    } catch (Throwable ex) {
                        Log.i("EC_SYNC_HELPER", "Can not signin silently");
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            });
        }
    }

    public static boolean isSyncInProgress() {
        return syncInProgress;
    }

    private static void startSync(GoogleSignInAccount account, Context context) {

        if (!Utils.isNetworkAvailable(context)) {
            Log.i("EC_SYNC_HELPER", "Cancel Sync - not online");
            return;
        }

        // A new start is dropped without notice while the flag is set or the previous task is
        // still running.
        if (syncInProgress || syncTask != null && AsyncTask.Status.RUNNING.equals(syncTask.getStatus())) {
            return;
        }

        DrinkDatabase drinkDatabase = DrinkDatabase.getInstance(context);
        DriveResourceClient resourceClient = Drive.getDriveResourceClient(context, account);
        DriveClient driveClient = Drive.getDriveClient(context, account);
        // Only a successful run stores LAST_SYNC_TIME, so after a failure the interval still
        // counts from the last success.
        syncTask = new DriveSyncTask(drinkDatabase, driveClient, resourceClient) {
            @Override
            protected void onDone() {
                postSyncStatus(SyncPayload.SYNC_DONE);
                Log.i("EC_SYNC_HELPER", "SyncDataTask - success");
                AppSettings.putLong(context, "LAST_SYNC_TIME", System.currentTimeMillis());
            }

            @Override
            protected void onFailed() {
                postSyncStatus(SyncPayload.SYNC_FAIL);
                Log.i("EC_SYNC_HELPER", "SyncDataTask - failure");
            }
        };

        Log.i("EC_SYNC_HELPER", "SyncDataTask - executing ...");
        // Posted before execution, so the flag is already set when the task starts.
        postSyncStatus(SyncPayload.SYNC_INPROGRESS);
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void postSyncStatus(SyncPayload status) {
        // Any other status clears the flag.
        syncInProgress = SyncPayload.SYNC_INPROGRESS.equals(status);
        EventBus.getDefault().post(new SyncEvent(status));
    }
}
