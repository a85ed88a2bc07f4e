/*
 * Callback through which an AdsError is handed to a listener.
 */
package com.fenlavo.ads.model

interface AdsErrorListener {
    fun onAdError(error: AdsError)
}
