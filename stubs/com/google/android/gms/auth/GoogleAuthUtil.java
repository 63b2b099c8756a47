/*
 * Ignores the context and scope that Play services would use to fetch a real token.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleAuthUtil (play-services-auth is not served here).
 * It signs nobody in with Google: it hands out a bearer token naming the chosen device account,
 * which the Drive stand-in server (stubs/drivestub/DriveStubServer.java) accepts.
 */
public class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, Account account, String scope) throws IOException {
        if (account == null || account.name == null || account.name.length() == 0) {
            throw new IOException("No account chosen");
        }
        return "standin." + account.name;
    }
}
