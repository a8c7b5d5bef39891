// Stand-in for google-api-client-android's GoogleAccountCredential: holds the chosen Google
// account (looked up in Android's AccountManager) and the app context the Drive stand-in keeps
// its folder under. It fetches no token.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequestInitializer;

import java.util.ArrayList;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    public static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final Collection<String> scopes;
    private String accountName;

    private GoogleAccountCredential(Context context, Collection<String> scopes) {
        this.context = context.getApplicationContext();
        this.scopes = new ArrayList<>(scopes);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, scopes);
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        // Keeps any name, even one with no account on the device; the library's credential stores
        // null in that case, so getSelectedAccountName can differ.
        this.accountName = accountName;
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    /** The device's Google account of the selected name, or null when there is none. */
    public Account getSelectedAccount() {
        if (accountName == null) {
            return null;
        }
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (accountName.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    /** Android's account chooser for Google accounts; the name returns as KEY_ACCOUNT_NAME. */
    @SuppressWarnings("deprecation")
    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(getSelectedAccount(), null,
                new String[]{ACCOUNT_TYPE}, true, null, null, null, null);
    }

    public Context getContext() {
        return context;
    }
}
