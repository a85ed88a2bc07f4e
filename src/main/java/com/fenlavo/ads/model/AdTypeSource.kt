/*
 * Contract for objects that name the AdNetwork they belong to.
 */
package com.fenlavo.ads.model

interface AdTypeSource {
    val adType: AdNetwork
}
