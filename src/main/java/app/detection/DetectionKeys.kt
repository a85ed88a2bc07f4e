package app.detection

/** Preference keys of the detection settings. */
object DetectionKeys {
    /** Holds the secret that DetectionSettings are stored under. */
    const val STORAGE_KEY = "dtc_secret"
}
