package com.welrino.tags_for_promo

/**
 * All application setup is inherited from app.di.App; this subclass adds nothing.
 */
class App : app.di.App()
