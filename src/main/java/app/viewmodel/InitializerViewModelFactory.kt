/*
 * Creates a ViewModel by scanning the initializers for one whose class equals the requested class
 * and running it with the given extras; if none matches, it throws.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Simple factory, which calls the given initializers for the
 * given model class to create the [ViewModel].
 */
class InitializerViewModelFactory(
    vararg initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    private val initializers: Array<out ViewModelInitializer<*>> = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: Extras): T {
        var viewModel: ViewModel? = null
        for (initializer in initializers) {
            // This is exact Class equality, so subclasses and superclasses of modelClass do not
            // match; the loop does not stop at a match, so with duplicate entries the last one
            // wins.
            if (initializer.clazz == modelClass) {
                @Suppress("UNCHECKED_CAST")
                val result = initializer.initializer.invoke(extras) as? ViewModel
                viewModel = result
            }
        }
        if (viewModel != null) {
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        } else {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }
    }
}
