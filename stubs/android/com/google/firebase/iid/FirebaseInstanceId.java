/*
 * Stand-in for Firebase's instance-id service (push tokens), which needs Google's servers and a
 * Firebase project. It answers one token for this install of the app, made when first asked for.
 * Only what the app calls is here.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
