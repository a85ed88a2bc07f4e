/*
 * Gives each onboarding screen a numeric id and an optional attach hook that is empty by default.
 */
package app.onboarding

interface ConsentHost {

    val screenId: Int

    fun attach() {
    }
}
