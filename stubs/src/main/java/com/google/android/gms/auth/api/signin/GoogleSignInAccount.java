// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin),
// not the real library.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String displayName;
    private final String email;
    private final String id;
    private final String idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String displayName, String email, String id, String idToken, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.id = id;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    /**
     * Ignores whether requestIdToken was set, unlike the library, which then gives null.
     */
    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
