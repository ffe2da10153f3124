/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInAccount of Play
 * services auth), which no package registry reachable here serves. LOCAL is the one local account
 * the stand-in sign-in screen signs in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public static final GoogleSignInAccount LOCAL = new GoogleSignInAccount("100000000000000000001",
            "local-google-id-token", "local.tester@example.com", "Local Tester", "Local", "Tester");

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName,
                               String givenName, String familyName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
