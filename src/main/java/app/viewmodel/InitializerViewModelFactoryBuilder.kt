package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * DSL Builder for [ViewModelProvider.Factory]
 * that uses [ViewModelInitializer] for initializing
 * corresponding [ViewModel]s.
 */
class InitializerViewModelFactoryBuilder {

    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    /**
     * Add initializer.
     * @param clazz a class of a [ViewModel]
     * @param initializer an initializer, that takes an [Extras]
     * and creates a [ViewModel]
     */
    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: Extras.() -> T) {
        // Keeps the Java class because the factory compares it with the modelClass it is asked to
        // create.
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    /**
     * Builds a factory from the initializers given to the [addInitializer] method
     */
    fun build(): ViewModelProvider.Factory {
        // Order of addition is kept; if one class is added twice, the factory uses the later
        // initializer.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
