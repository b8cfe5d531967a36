// Stand-in for Firebase's instance id (firebase-iid is served, but it runs only with a Firebase project
// configuration that this app does not have). No push server is reached: the token for a sender and scope is made
// here, once per process, and stays the same until the process ends.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final Map<String, String> tokens = new HashMap<>();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        String key = senderId + "/" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        return token;
    }
}
