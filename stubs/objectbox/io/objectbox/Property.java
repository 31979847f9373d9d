// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java). A property of an entity:
// its place in EntityInfo's list, its id in the model and its Java type.
package io.objectbox;

public class Property<T> {
    public final int ordinal;
    public final int id;
    public final Class<?> type;
    public final boolean isId;

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name);
    }

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this.ordinal = ordinal;
        this.id = id;
        this.type = type;
        this.isId = isId;
    }

    /** Objects whose value of this property is the string, case included. */
    public QueryCondition<T> equal(String value) {
        return values -> value.equals(values.get(id));
    }
}
