// Stand-in for Firebase Crashlytics' FirebaseCrashlytics, which no registry serves. Written from
// app/core/CrashReporter.kt. Nothing leaves the device: log lines, recorded exceptions and the
// collection setting are kept in memory, and recordedLogs()/recordedExceptions()/
// collectionEnabled() (stand-in only) let a test read them.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());
    private volatile Boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public void setCrashlyticsCollectionEnabled(Boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Nothing leaves the device, so there is never anything to send. */
    public void sendUnsentReports() {
    }

    public List<String> recordedLogs() {
        return new ArrayList<>(logs);
    }

    public List<Throwable> recordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    public Boolean collectionEnabled() {
        return collectionEnabled;
    }
}
