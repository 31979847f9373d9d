/*
 * Supplies ObjectBox with the UIDeliveryCard schema as static singletons. There are seventeen
 * Property objects: the long id, twelve strings, three dates and one boolean. The entity's class,
 * name, numeric id, cursor factory and id getter sit alongside them. Every EntityInfo method
 * returns one of these fields. UIDeliveryCardCursor takes its column ids from the same Property
 * objects, so changes here must be mirrored in its put.
 */
package com.solsarix.parcel.tracker.data.api.objectbox.card;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "UIDeliveryCard".
 */
public final class UIDeliveryCardEntityInfo implements EntityInfo<UIDeliveryCard> {
    public static final Class<UIDeliveryCard> entityClass = UIDeliveryCard.class;

    /**
     * Returned by getEntityId; the CachedCarrier schema in this package uses 2.
     */
    public static final int entityId = 1;

    public static final CursorFactory<UIDeliveryCard> cursorFactory =
            new UIDeliveryCardCursor.UIDeliveryCardCursorFactory();

    static final UIDeliveryCardIdGetter idGetter = new UIDeliveryCardIdGetter();

    /**
     * Must stay above the Property fields: they receive it as their entity during static
     * initialisation, which runs in text order.
     */
    public final static UIDeliveryCardEntityInfo instance = new UIDeliveryCardEntityInfo();

    /**
     * Ordinal 0 and property id 1; the true flag and trailing name mark it as the id property,
     * which idProperty also points to.
     */
    public final static Property<UIDeliveryCard> id = new Property<>(instance, 0, 1, long.class, "id", true, "id");

    public final static Property<UIDeliveryCard> packageName = new Property<>(instance, 1, 2, String.class, "packageName");

    /**
     * Ordinals and property ids diverge from here on: ordinal 2 maps to id 8, and no property in
     * this class uses ids 3 to 7.
     */
    public final static Property<UIDeliveryCard> title = new Property<>(instance, 2, 8, String.class, "title");

    public final static Property<UIDeliveryCard> slug = new Property<>(instance, 3, 9, String.class, "slug");

    public final static Property<UIDeliveryCard> slugTitle = new Property<>(instance, 4, 11, String.class, "slugTitle");

    /**
     * trackingNumber has id 10, while slugTitle, one ordinal earlier, has 11. The cursor reads
     * each id from its named field, so only the field-to-id pairing matters to put.
     */
    public final static Property<UIDeliveryCard> trackingNumber = new Property<>(instance, 5, 10, String.class, "trackingNumber");

    public final static Property<UIDeliveryCard> status = new Property<>(instance, 6, 12, String.class, "status");

    public final static Property<UIDeliveryCard> carrierName = new Property<>(instance, 7, 13, String.class, "carrierName");

    public final static Property<UIDeliveryCard> lastUpdate = new Property<>(instance, 8, 14, String.class, "lastUpdate");

    public final static Property<UIDeliveryCard> lastCarrierMessage = new Property<>(instance, 9, 15, String.class, "lastCarrierMessage");

    public final static Property<UIDeliveryCard> currentCheckpointJSON = new Property<>(instance, 10, 16, String.class, "currentCheckpointJSON");

    public final static Property<UIDeliveryCard> historyJSON = new Property<>(instance, 11, 17, String.class, "historyJSON");

    public final static Property<UIDeliveryCard> lastUpdateDate = new Property<>(instance, 12, 18, Date.class, "lastUpdateDate");

    /**
     * updatedAt takes id 20 and markAsUnread takes 19, another swap between ordinal order and id
     * order.
     */
    public final static Property<UIDeliveryCard> updatedAt = new Property<>(instance, 13, 20, Date.class, "updatedAt");

    public final static Property<UIDeliveryCard> markAsUnread = new Property<>(instance, 14, 19, boolean.class, "markAsUnread");

    public final static Property<UIDeliveryCard> expectedDelivery = new Property<>(instance, 15, 21, String.class, "expectedDelivery");

    public final static Property<UIDeliveryCard> createdAt = new Property<>(instance, 16, 22, Date.class, "createdAt");

    /**
     * Listed in ordinal order 0 to 16, so index i holds the property whose ordinal is i. It sits
     * after every Property field so that no entry is null.
     */
    @SuppressWarnings("unchecked")
    public final static Property<UIDeliveryCard>[] allProperties = new Property[]{
            id,
            packageName,
            title,
            slug,
            slugTitle,
            trackingNumber,
            status,
            carrierName,
            lastUpdate,
            lastCarrierMessage,
            currentCheckpointJSON,
            historyJSON,
            lastUpdateDate,
            updatedAt,
            markAsUnread,
            expectedDelivery,
            createdAt
    };

    public final static Property<UIDeliveryCard> idProperty = id;

    @Override
    public Property<UIDeliveryCard>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<UIDeliveryCard> getEntityClass() {
        return entityClass;
    }

    @Override
    public CursorFactory<UIDeliveryCard> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<UIDeliveryCard> getIdGetter() {
        return idGetter;
    }

    @Override
    public String getEntityName() {
        return "UIDeliveryCard";
    }

    @Override
    public String getDbName() {
        // The stored name is the same as the entity name.
        return "UIDeliveryCard";
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public Property<UIDeliveryCard> getIdProperty() {
        return idProperty;
    }

    /**
     * Supplies the id for the cursor's getId by reading the entity's own getter.
     */
    static final class UIDeliveryCardIdGetter implements IdGetter<UIDeliveryCard> {
        @Override
        public long getId(UIDeliveryCard entity) {
            return entity.getId();
        }
    }
}
