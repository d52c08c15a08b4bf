// Stand-in for Google sign-in (play-services-auth, a sign-in service): GoogleSignInClient with one local account; signed in once the sign-in screen has been asked for.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private static final String SIGNED_IN = "signed_in";

    private final SharedPreferences preferences;

    GoogleSignInClient(Context context) {
        preferences = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    /** from now on the local account counts as signed in */
    public Intent getSignInIntent() {
        // Signs in at once here, unlike the real client, which waits for the sign-in screen to
        // finish.
        preferences.edit().putBoolean(SIGNED_IN, true).apply();
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** the local account, or SIGN_IN_REQUIRED before the sign-in screen was asked for */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (preferences.getBoolean(SIGNED_IN, false)) {
            return Tasks.forResult(GoogleSignInAccount.createDefault());
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
