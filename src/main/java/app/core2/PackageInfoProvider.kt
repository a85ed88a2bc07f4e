/*
 * Supplies a PackageInfo, or null when it cannot be obtained.
 */
package app.core2

import android.content.pm.PackageInfo

interface PackageInfoProvider {
    fun getPackageInfo(): PackageInfo?
}
