package com.solsarix.parcel.tracker.data.api.objectbox.card;

import io.objectbox.d_2;
import io.objectbox.i_2;

import java.util.Date;

/**
 * Properties for entity "UIDeliveryCard".
 */
public final class UIDeliveryCardEntityInfo implements d_2<UIDeliveryCard> {
    public static final Class<UIDeliveryCard> entityClass = UIDeliveryCard.class;

    public static final w6.a_2<UIDeliveryCard> cursorFactory =
            new UIDeliveryCardCursor.UIDeliveryCardCursorFactory();

    static final UIDeliveryCardIdGetter idGetter = new UIDeliveryCardIdGetter();

    /**
     * Must stay above the property fields. They pass instance to their constructors and would get
     * null if declared before it.
     */
    public final static UIDeliveryCardEntityInfo instance = new UIDeliveryCardEntityInfo();

    public final static i_2<UIDeliveryCard> id = new i_2<>(instance, 0, 1, long.class, "id", true, "id");

    public final static i_2<UIDeliveryCard> packageName = new i_2<>(instance, 1, 2, String.class, "packageName");

    /**
     * The second number runs 0 to 16 in declaration order, but the third does not. It jumps from 2
     * to 8 here, 10 and 11 are swapped between trackingNumber and slugTitle, and 19 and 20 are
     * swapped between markAsUnread and updatedAt. Keep each pair as it is rather than renumbering.
     */
    public final static i_2<UIDeliveryCard> title = new i_2<>(instance, 2, 8, String.class, "title");

    public final static i_2<UIDeliveryCard> slug = new i_2<>(instance, 3, 9, String.class, "slug");

    public final static i_2<UIDeliveryCard> slugTitle = new i_2<>(instance, 4, 11, String.class, "slugTitle");

    public final static i_2<UIDeliveryCard> trackingNumber = new i_2<>(instance, 5, 10, String.class, "trackingNumber");

    public final static i_2<UIDeliveryCard> status = new i_2<>(instance, 6, 12, String.class, "status");

    public final static i_2<UIDeliveryCard> carrierName = new i_2<>(instance, 7, 13, String.class, "carrierName");

    public final static i_2<UIDeliveryCard> lastUpdate = new i_2<>(instance, 8, 14, String.class, "lastUpdate");

    public final static i_2<UIDeliveryCard> lastCarrierMessage = new i_2<>(instance, 9, 15, String.class, "lastCarrierMessage");

    public final static i_2<UIDeliveryCard> currentCheckpointJSON = new i_2<>(instance, 10, 16, String.class, "currentCheckpointJSON");

    public final static i_2<UIDeliveryCard> historyJSON = new i_2<>(instance, 11, 17, String.class, "historyJSON");

    /**
     * The three Date properties are written by the cursor as epoch milliseconds.
     */
    public final static i_2<UIDeliveryCard> lastUpdateDate = new i_2<>(instance, 12, 18, Date.class, "lastUpdateDate");

    public final static i_2<UIDeliveryCard> updatedAt = new i_2<>(instance, 13, 20, Date.class, "updatedAt");

    public final static i_2<UIDeliveryCard> markAsUnread = new i_2<>(instance, 14, 19, boolean.class, "markAsUnread");

    public final static i_2<UIDeliveryCard> expectedDelivery = new i_2<>(instance, 15, 21, String.class, "expectedDelivery");

    public final static i_2<UIDeliveryCard> createdAt = new i_2<>(instance, 16, 22, Date.class, "createdAt");

    /**
     * Order follows the second constructor argument, 0 to 16. This must come after every property
     * field, or the array would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public final static i_2<UIDeliveryCard>[] allProperties = new i_2[]{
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

    public final static i_2<UIDeliveryCard> idProperty = id;

    @Override
    public i_2<UIDeliveryCard>[] C() {
        return allProperties;
    }

    @Override
    public Class<UIDeliveryCard> D() {
        return entityClass;
    }

    @Override
    public w6.a_2<UIDeliveryCard> E() {
        return cursorFactory;
    }

    @Override
    public w6.b_2<UIDeliveryCard> F() {
        return idGetter;
    }

    @Override
    public String G() {
        return "UIDeliveryCard";
    }

    static final class UIDeliveryCardIdGetter implements w6.b_2<UIDeliveryCard> {
    }
}
