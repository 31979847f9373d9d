package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Pairs a [ViewModel] class with the function that creates it from [Extras].
 */
class ViewModelInitializer<T : ViewModel> constructor(
    val clazz: Class<T>,
    val initializer: Extras.() -> T
)
