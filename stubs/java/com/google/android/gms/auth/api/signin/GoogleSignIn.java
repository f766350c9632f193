// Stand-in for Play services' Google sign-in (a sign-in service, not rebuilt here). The account
// chooser is Play services' screen, played by the host: its result intent carries the chosen
// account in the EXTRA_* extras below. No account, or no intent, means the user cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.id";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.displayName";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.email";
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null)
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL)), null);
    }
}
