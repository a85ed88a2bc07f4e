/*
 * Gives static, Java-callable access to the TagsCore instance registered in ServiceLocator.
 */
package app.bridge

import app.di.ServiceLocator

object CoreAccess {
    @JvmStatic
    fun getCore(): TagsCore {
        return ServiceLocator.getCore(TagsCore::class.java)
    }
}
