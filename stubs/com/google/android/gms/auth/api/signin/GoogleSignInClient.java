// Stand-in for Google Play services' GoogleSignInClient (play-services-auth). Silent sign-in
// succeeds for a Google account of the asked name that is on the device (AccountManager) and
// grants the asked scopes; otherwise it fails with SIGN_IN_REQUIRED (4). The interactive
// sign-in intent names no screen that exists here.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, options.accountName);
        return intent;
    }

    /**
     * Decides at once and returns a finished task, whereas the real client may complete it later
     * after asking Play services.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (options.accountName != null) {
            for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
                if (options.accountName.equals(account.name)) {
                    return Tasks.forResult(new GoogleSignInAccount(account.name, options.scopes));
                }
            }
        }
        return Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED"));
    }
}
