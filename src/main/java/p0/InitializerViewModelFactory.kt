package p0

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // The loop does not stop at the first match, so the last matching initializer wins. A
        // result that is not a ViewModel resets the match to null.
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                val result = initializer.initializer.invoke(extras)
                viewModel = if (result is ViewModel) result else null
            }
        }
        // Throws IllegalArgumentException when no initializer produced a model.
        require(viewModel != null) {
            "No initializer set for given class ${modelClass.name}"
        }

        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
