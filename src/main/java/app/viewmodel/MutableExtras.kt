/*
 * Copies the entries of an initial Extras into its own map once, then reads and writes keys there,
 * so later changes to either map do not reach the other.
 */
package app.viewmodel

/**
 * Mutable [Extras].
 * @param initialExtras initial extras values
 */
class MutableExtras(
    initialExtras: Extras = Extras.EmptyExtras
) : Extras() {

    init {
        val entries: Map<Key<*>, Any?> = initialExtras.entries
        this.entries.putAll(entries)
    }

    override operator fun <T> get(key: Key<T>): T? {
        return entries[key] as T?
    }

    operator fun <T> set(key: Key<T>, t: T) {
        entries[key] = t
    }
}
