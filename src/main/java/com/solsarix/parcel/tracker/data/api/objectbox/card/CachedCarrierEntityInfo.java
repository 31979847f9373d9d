/*
 * Declares the CachedCarrier schema for ObjectBox as static singletons: the entity class, name and
 * numeric id, a long id property, three string properties, the cursor factory and the id getter.
 * Each EntityInfo method just returns one of these. CachedCarrierCursor reads its column ids from
 * the same Property objects, so a property change here has to be matched in its put.
 */
package com.solsarix.parcel.tracker.data.api.objectbox.card;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CachedCarrier".
 */
public final class CachedCarrierEntityInfo implements EntityInfo<CachedCarrier> {
    public static final Class<CachedCarrier> entityClass = CachedCarrier.class;

    /**
     * Returned by getEntityId; the UIDeliveryCard schema in this package uses 1.
     */
    public static final int entityId = 2;

    public static final CursorFactory<CachedCarrier> cursorFactory =
            new CachedCarrierCursor.CachedCarrierCursorFactory();

    static final CachedCarrierIdGetter idGetter = new CachedCarrierIdGetter();

    /**
     * Declared before the Property fields because each one is built with this instance as its
     * entity. Static fields initialise in text order, so moving it lower would hand them null.
     */
    public final static CachedCarrierEntityInfo instance = new CachedCarrierEntityInfo();

    public final static Property<CachedCarrier> id = new Property<>(instance, 0, 1, long.class, "id", true, "id");

    /**
     * The first number is the position in allProperties; the second is the column id that the
     * cursor caches as titleColumnId.
     */
    public final static Property<CachedCarrier> title = new Property<>(instance, 1, 2, String.class, "title");

    public final static Property<CachedCarrier> slug = new Property<>(instance, 2, 3, String.class, "slug");

    public final static Property<CachedCarrier> logo = new Property<>(instance, 3, 4, String.class, "logo");

    /**
     * Must be declared after the properties it lists, or the array would hold nulls. getAllProperties() returns
     * this array.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CachedCarrier>[] allProperties = new Property[]{
            id,
            title,
            slug,
            logo
    };

    public final static Property<CachedCarrier> idProperty = id;

    @Override
    public Property<CachedCarrier>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<CachedCarrier> getEntityClass() {
        return entityClass;
    }

    @Override
    public CursorFactory<CachedCarrier> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<CachedCarrier> getIdGetter() {
        return idGetter;
    }

    @Override
    public String getEntityName() {
        return "CachedCarrier";
    }

    @Override
    public String getDbName() {
        return "CachedCarrier";
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public Property<CachedCarrier> getIdProperty() {
        return idProperty;
    }

    /**
     * The cursor's getId delegates here, so the id always comes straight from the entity's getter.
     */
    static final class CachedCarrierIdGetter implements IdGetter<CachedCarrier> {
        @Override
        public long getId(CachedCarrier entity) {
            return entity.getId();
        }
    }
}
