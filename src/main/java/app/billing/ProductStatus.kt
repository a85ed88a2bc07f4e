/*
 * A ThresholdCounter subclass built with the given limit, adding no members.
 */
package app.billing

import app.core2.ThresholdCounter

class ProductStatus(limit:Int):ThresholdCounter(limit)
