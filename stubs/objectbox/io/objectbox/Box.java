// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java). A box puts objects
// through the entity's own Cursor, whose collect calls hand over the property values, and reads
// them back through the entity's constructor that takes every property in EntityInfo's order.
package io.objectbox;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;
    /** The property values the cursor has handed over for the put in progress. */
    private final HashMap<Integer, Object> collected = new HashMap<>();

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    public long put(T entity) {
        synchronized (store) {
            long id = putOne(entity);
            store.save();
            return id;
        }
    }

    public void put(Collection<T> entities) {
        synchronized (store) {
            for (T entity : entities) putOne(entity);
            store.save();
        }
    }

    private long putOne(T entity) {
        long handle = BoxStore.beginPut(this);
        try {
            return info.getCursorFactory().createCursor(new Transaction(), handle, store).put(entity);
        } finally {
            BoxStore.endPut(handle);
        }
    }

    /** A collect call of the cursor: flag 1 opens a put, flag 2 completes it and stores the object. */
    long collect(long key, int flags, Object[] idsAndValues) {
        if ((flags & 1) != 0) collected.clear();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            int propertyId = (Integer) idsAndValues[i];
            if (propertyId != 0) collected.put(propertyId, idsAndValues[i + 1]);
        }
        if ((flags & 2) == 0) return 0;
        long id = store.useId(info.getEntityId(), key);
        store.objectsOf(info.getEntityId()).put(id, new HashMap<>(collected));
        return id;
    }

    public List<T> getAll() {
        synchronized (store) {
            List<T> all = new ArrayList<>();
            for (Map.Entry<Long, HashMap<Integer, Object>> object : store.objectsOf(info.getEntityId()).entrySet()) {
                all.add(read(object.getKey(), object.getValue()));
            }
            return all;
        }
    }

    /** The stored objects whose property values meet the condition, by id. */
    List<T> find(QueryCondition<T> condition) {
        synchronized (store) {
            List<T> found = new ArrayList<>();
            for (Map.Entry<Long, HashMap<Integer, Object>> object : store.objectsOf(info.getEntityId()).entrySet()) {
                if (condition.matches(object.getValue())) found.add(read(object.getKey(), object.getValue()));
            }
            return found;
        }
    }

    public boolean remove(long id) {
        synchronized (store) {
            boolean removed = store.objectsOf(info.getEntityId()).remove(id) != null;
            store.save();
            return removed;
        }
    }

    public void removeAll() {
        synchronized (store) {
            store.objectsOf(info.getEntityId()).clear();
            store.save();
        }
    }

    public QueryBuilder<T> query(QueryCondition<T> condition) {
        return new QueryBuilder<>(this, condition);
    }

    private T read(long id, Map<Integer, Object> values) {
        Property<T>[] properties = info.getAllProperties();
        Object[] arguments = new Object[properties.length];
        for (Property<T> property : properties) {
            Object value = property.isId ? (Object) id : values.get(property.id);
            if (property.type == Date.class && value != null) {
                value = new Date((Long) value);
            } else if (property.type == boolean.class) {
                value = value != null && (Long) value != 0;
            } else if (property.type == long.class && value == null) {
                value = 0L;
            }
            arguments[property.ordinal] = value;
        }
        try {
            for (Constructor<?> constructor : info.getEntityClass().getConstructors()) {
                if (constructor.getParameterCount() == properties.length) return info.getEntityClass().cast(constructor.newInstance(arguments));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read " + info.getEntityName() + " " + id, e);
        }
        throw new IllegalStateException(info.getEntityName() + " has no constructor taking all " + properties.length + " properties");
    }
}
