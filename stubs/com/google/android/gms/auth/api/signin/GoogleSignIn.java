// Stand-in for Google Play services' GoogleSignIn (play-services-auth): makes the sign-in client
// and reads the account a sign-in screen returned (KEY_ACCOUNT_NAME in its result); a result
// without one fails as cancelled (12501).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(12501, "SIGN_IN_CANCELLED"));
        }
        // Granted scopes are always empty here, even for scopes the sign-in asked for.
        return Tasks.forResult(new GoogleSignInAccount(name, new HashSet<Scope>()));
    }
}
