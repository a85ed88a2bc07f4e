/*
 * Holds a Firebase installation ID and an auth token; both may be null.
 */
package com.google.firebase.crashlytics.internal.common

data class FirebaseInstallationId(val fid: String?, val authToken: String?)
