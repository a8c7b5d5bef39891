// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth): the signed-in
// account; its id is the account name and its display name the part before '@'.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    private final Set<Scope> scopes;

    GoogleSignInAccount(String email, Set<Scope> scopes) {
        this.email = email;
        this.scopes = new HashSet<>(scopes);
    }

    public String getId() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    public Uri getPhotoUrl() {
        // Always null here; the real account gives the profile photo when one exists.
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return scopes;
    }
}
