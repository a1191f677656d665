// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf), which the registry does not serve.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /**
     * Nothing records network traces here, so the connection is handed back as it is.
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
