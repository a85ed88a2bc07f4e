package p0

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class c_2 {

    private val a = mutableListOf<f_2<*>>()

    /**
     * Adds the [initializer] for [clazz].
     */
    fun <T : ViewModel> a(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        a.add(f_2(clazz.java, initializer))
    }

    /**
     * The factory gets a snapshot, so later calls to a() do not affect it.
     */
    fun b(): ViewModelProvider.Factory = b_2(*a.toTypedArray())
}
