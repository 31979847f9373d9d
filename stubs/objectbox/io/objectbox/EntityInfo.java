// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java). What the entity's generated
// EntityInfo class tells the store.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    String getEntityName();

    String getDbName();

    Class<T> getEntityClass();

    int getEntityId();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
