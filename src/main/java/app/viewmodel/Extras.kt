package app.viewmodel

/**
 * Extras are used to communicate additional information to a [ViewModelProvider.Factory]
 * when a new [ViewModel] is requested via a [ViewModelProvider].
 *
 * This class is structured much like a map that is type safe. It is a set of typed keys.
 *
 * Implementations of [Extras] must guarantee type match between key and value.
 * That is [Extras]`.get(someKey)` is an instance of `T` type given a pair
 * `(someKey, someKey instance of Key[T])`
 */
@Suppress("UNCHECKED_CAST")
abstract class Extras {
    /**
     * Key for a map entry in [Extras]
     *
     * If you have custom extras that are tightly associated with a particular
     * [ViewModelProvider.Factory], you should define a [Key] here and expose to
     * [ViewModelProvider.Factory] consumers via documentation.
     */
    interface Key<T>

    /**
     * Every subclass shares this backing map; MutableExtras copies it from its initial extras when
     * it is constructed.
     */
    val entries: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Returns value associated with given key or null if there is no
     * such value.
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Empty construction of [Extras]
     */
    object EmptyExtras : Extras() {
        /**
         * Always returns null for any key, whatever the inherited map holds.
         */
        override fun <T> get(key: Key<T>): T? {
            return null
        }
    }
}
