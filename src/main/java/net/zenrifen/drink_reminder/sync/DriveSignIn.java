/*
 * Signs the user in to Google with Drive file access and starts a cloud sync through SyncHelper.
 * signIn first tries a silent sign-in. Only when that fails and a starter is given does it show an
 * account dialog, which launches the interactive sign-in with request code 10101 when syncing or
 * 10100 otherwise. The owning activity forwards its results to onActivityResult, which repeats the
 * silent attempt with a null starter, so a second failure is only logged.
 */
package net.zenrifen.drink_reminder.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;

import net.zenrifen.drink_reminder.BaseActivity;
import net.zenrifen.drink_reminder.dialog.GoogleAccountDialog;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.event.SyncEvent;
import net.zenrifen.widgets.event.SyncPayload;

import org.greenrobot.eventbus.EventBus;

public class DriveSignIn {

    /**
     * Asks for the default sign-in plus Drive.SCOPE_FILE; every path here uses these same options.
     */
    public static GoogleSignInClient getSignInClient(Context context) {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .build();
        return GoogleSignIn.getClient(context, signInOptions);
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 9070:
            case 10100:
                // Only a successful result retries; any other result code ends here.
                if (resultCode == Activity.RESULT_OK) {
                    signInIfNeeded(context, null);
                }
                break;
            case 10101:
                if (resultCode == Activity.RESULT_OK) {
                    signInAndSync(context, null);
                }
                break;
        }
    }

    public static void signInAndSync(Context context, ActivityResultStarter starter) {
        signIn(context, starter, true);
    }

    /**
     * Does nothing when offline; sync is passed on as the forced flag, so SyncHelper either syncs
     * at once or only when due.
     */
    private static void signIn(final Context context, final ActivityResultStarter starter, final boolean sync) {
        if (!Utils.isNetworkAvailable(context)) {
            // no network - no sign in request
            return;
        }
        final GoogleSignInClient signInClient = getSignInClient(context);
        SyncHelper.sync(sync, signInClient, context, new SignInFailureCallback() {
            @Override
            public void onFailure() {
                if (starter != null) {
                    // The account dialog is attached to BaseActivity.currentActivity rather than
                    // to the given context.
                    new GoogleAccountDialog(BaseActivity.currentActivity) {
                        @Override
                        protected void onActivate() {
                            Intent intent = signInClient.getSignInIntent();
                            if (sync) {
                                starter.startActivityForResult(intent, 10101);
                            } else {
                                starter.startActivityForResult(intent, 10100);
                            }
                        }

                        @Override
                        protected void onDecline() {
                            // report that sync has been canceled
                            EventBus.getDefault().post(new SyncEvent(SyncPayload.SYNC_CANCELED));
                        }
                    }.show();
                } else {
                    Log.i("EC_GOOGLE_DRIVE", "Sing in is required but StartActivityForResultProvider is NULL");
                }
            }
        });
    }

    public static void signInIfNeeded(Context context, ActivityResultStarter starter) {
        signIn(context, starter, false);
    }
}
