/*
 * Iterable built from an iterator factory; every iterator() call makes a fresh inner iterator and
 * wraps it in IndexedIterator.
 */
package app.collections

internal class IndexedIterable<T>(iteratorFactory: (() -> Iterator<T>)) : Iterable<IndexedValue<T>> {
    private val iteratorFactory: (() -> Iterator<T>)

    init {
        this.iteratorFactory = iteratorFactory
    }

    public override fun iterator(): Iterator<IndexedValue<T>> {
        return IndexedIterator(iteratorFactory())
    }
}
