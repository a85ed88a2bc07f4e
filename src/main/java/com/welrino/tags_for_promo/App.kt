package com.welrino.tags_for_promo

/**
 * All application setup is inherited from di.App; this subclass adds nothing.
 */
class App : di.App()
