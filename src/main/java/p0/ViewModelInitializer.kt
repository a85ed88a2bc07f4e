package p0

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Pairs a model class with the function that creates it from [CreationExtras].
 */
class ViewModelInitializer<out T : ViewModel>(
    val clazz: Class<@UnsafeVariance T>,
    val initializer: (CreationExtras) -> T
)
