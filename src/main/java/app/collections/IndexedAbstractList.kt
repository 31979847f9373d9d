/*
 * Mutable list base on AbstractList; subclasses must supply size and removeAt.
 */
package app.collections

internal abstract class IndexedAbstractList<E> protected constructor() : java.util.AbstractList<E>(), MutableList<E> {
    public abstract override val size: Int

    public abstract override fun removeAt(index: Int): E
}
