package com.dorralix.google_drive;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for Google sign-in and its OAuth tokens, which come from Play services and can't be had
 * here. Used only while {@link GoogleDriveManager#ROOT_URL_PROPERTY} points the clients at
 * {@link LocalGoogleServer}: the credential hands out a local token instead of asking
 * GoogleAuthUtil, and {@link #signIn} plays Play services' part of a sign-in or consent screen.
 */
public class LocalGoogleCredential extends GoogleAccountCredential {

    public LocalGoogleCredential(Context context, String scope) {
        super(context, "oauth2:" + scope);
    }

    @Override
    public String getToken() {
        return "local-token-" + getSelectedAccountName();
    }

    /**
     * What Play services answers when the user signs in (or grants scopes): the account, with the
     * given scopes granted, becomes the last signed-in account, and the returned intent is the
     * sign-in screen's result data for GoogleSignIn.getSignedInAccountFromIntent.
     */
    public static Intent signIn(Context context, String name, String email, String... scopes) throws JSONException {
        JSONArray granted = new JSONArray().put("email").put("profile");
        for (String scope : scopes) granted.put(scope);
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject()
                .put("id", "local-" + email).put("email", email).put("displayName", name)
                .put("expirationTime", String.valueOf(Long.MAX_VALUE / 1000))
                .put("obfuscatedIdentifier", "local-" + email).put("grantedScopes", granted).toString());
        // zbn is play-services-auth's store of the last signed-in account (what its SignInHubActivity writes).
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
