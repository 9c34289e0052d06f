// Stand-in for Play services' token source: hands out an OAuth token per account and scope, kept until cleared.
package com.google.android.gms.auth;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account was selected.");
        }
        return TOKENS.computeIfAbsent(accountName + " " + scope, key -> UUID.randomUUID().toString());
    }

    public static void clearToken(Context context, String token) {
        TOKENS.values().remove(token);
    }
}
