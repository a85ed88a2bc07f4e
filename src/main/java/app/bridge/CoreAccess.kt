package app.bridge

import app.di.ServiceLocator

object CoreAccess {
    @JvmStatic
    fun getCore2(): TagsCore {
        return ServiceLocator.getCore(TagsCore::class.java)
    }
}
