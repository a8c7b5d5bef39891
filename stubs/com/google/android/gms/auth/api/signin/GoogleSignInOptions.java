// Stand-in for Google Play services' GoogleSignInOptions (play-services-auth): the account name
// and scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, new HashSet<Scope>());

    final String accountName;
    final Set<Scope> scopes;

    private GoogleSignInOptions(String accountName, Set<Scope> scopes) {
        this.accountName = accountName;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String accountName;
        private final Set<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            accountName = options.accountName;
            scopes = new HashSet<>(options.scopes);
        }

        /**
         * No effect here; the account id and email are always the account name anyway.
         */
        public Builder requestId() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public Builder setAccountName(String name) {
            accountName = name;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(accountName, scopes);
        }
    }
}
