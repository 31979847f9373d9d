package com.solsarix.parcel.tracker.data.api.objectbox.card;

import io.objectbox.d_2;
import io.objectbox.i_2;

/**
 * Properties for entity "CachedCarrier".
 */
public final class CachedCarrierEntityInfo implements d_2<CachedCarrier> {
    public static final Class<CachedCarrier> entityClass = CachedCarrier.class;

    public static final w6.a_2<CachedCarrier> cursorFactory =
            new CachedCarrierCursor.CachedCarrierCursorFactory();

    static final CachedCarrierIdGetter idGetter = new CachedCarrierIdGetter();

    /**
     * Must stay above the property fields. They pass instance to their constructors and would get
     * null if declared before it.
     */
    public final static CachedCarrierEntityInfo instance = new CachedCarrierEntityInfo();

    /**
     * Only id gets the extra true argument and a second name, and idProperty below points to it.
     */
    public final static i_2<CachedCarrier> id = new i_2<>(instance, 0, 1, long.class, "id", true, "id");

    public final static i_2<CachedCarrier> title = new i_2<>(instance, 1, 2, String.class, "title");

    public final static i_2<CachedCarrier> slug = new i_2<>(instance, 2, 3, String.class, "slug");

    public final static i_2<CachedCarrier> logo = new i_2<>(instance, 3, 4, String.class, "logo");

    /**
     * Must be declared after the properties it lists, or the array would hold nulls. C() returns
     * this array.
     */
    @SuppressWarnings("unchecked")
    public final static i_2<CachedCarrier>[] allProperties = new i_2[]{
            id,
            title,
            slug,
            logo
    };

    public final static i_2<CachedCarrier> idProperty = id;

    @Override
    public i_2<CachedCarrier>[] C() {
        return allProperties;
    }

    @Override
    public Class<CachedCarrier> D() {
        return entityClass;
    }

    @Override
    public w6.a_2<CachedCarrier> E() {
        return cursorFactory;
    }

    @Override
    public w6.b_2<CachedCarrier> F() {
        return idGetter;
    }

    @Override
    public String G() {
        return "CachedCarrier";
    }

    static final class CachedCarrierIdGetter implements w6.b_2<CachedCarrier> {
    }
}
