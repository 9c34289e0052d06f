// Stand-in for Google sign-in (a sign-in service, not rebuilt here). The sign-in intent is answered,
// as Google's sign-in screen would, with the chosen account's name under AccountManager.KEY_ACCOUNT_NAME.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new IllegalStateException("No account was signed in."));
        }
        return Tasks.forResult(new GoogleSignInAccount(name));
    }
}
