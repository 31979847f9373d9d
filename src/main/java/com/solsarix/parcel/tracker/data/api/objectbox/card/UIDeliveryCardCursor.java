/*
 * Writes UIDeliveryCard objects to ObjectBox by splitting their fields across four native collect
 * calls on one cursor. Three calls carry four strings each, and the last carries the three dates
 * and the boolean together with the entity id. The last call returns the stored id, which is
 * written back onto the object. Column ids come from UIDeliveryCardEntityInfo, and a null field is
 * sent with column id 0. The nested factory is what the entity info gives ObjectBox to create
 * these cursors inside a transaction.
 */
package com.solsarix.parcel.tracker.data.api.objectbox.card;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * A io.objectbox.Cursor instance that allows access to the UIDeliveryCard entity data.
 *
 * @see io.objectbox.Cursor
 */
public final class UIDeliveryCardCursor extends Cursor<UIDeliveryCard> {
    private final static UIDeliveryCardEntityInfo.UIDeliveryCardIdGetter idGetter =
            UIDeliveryCardEntityInfo.idGetter;

    /**
     * Each id is cached once from its Property; put shadows it with a local that drops to 0 when
     * the field is null.
     */
    private final static int packageNameColumnId = UIDeliveryCardEntityInfo.packageName.id;
    private final static int titleColumnId = UIDeliveryCardEntityInfo.title.id;
    private final static int slugColumnId = UIDeliveryCardEntityInfo.slug.id;
    private final static int slugTitleColumnId = UIDeliveryCardEntityInfo.slugTitle.id;
    private final static int trackingNumberColumnId = UIDeliveryCardEntityInfo.trackingNumber.id;
    private final static int statusColumnId = UIDeliveryCardEntityInfo.status.id;
    private final static int carrierNameColumnId = UIDeliveryCardEntityInfo.carrierName.id;
    private final static int lastUpdateColumnId = UIDeliveryCardEntityInfo.lastUpdate.id;
    private final static int lastCarrierMessageColumnId = UIDeliveryCardEntityInfo.lastCarrierMessage.id;
    private final static int currentCheckpointJsonColumnId = UIDeliveryCardEntityInfo.currentCheckpointJSON.id;
    private final static int historyJsonColumnId = UIDeliveryCardEntityInfo.historyJSON.id;
    private final static int lastUpdateDateColumnId = UIDeliveryCardEntityInfo.lastUpdateDate.id;
    private final static int updatedAtColumnId = UIDeliveryCardEntityInfo.updatedAt.id;
    private final static int markAsUnreadColumnId = UIDeliveryCardEntityInfo.markAsUnread.id;
    private final static int expectedDeliveryColumnId = UIDeliveryCardEntityInfo.expectedDelivery.id;
    private final static int createdAtColumnId = UIDeliveryCardEntityInfo.createdAt.id;

    public UIDeliveryCardCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UIDeliveryCardEntityInfo.instance, boxStore);
    }

    /**
     * The base Cursor calls this to read an entity's id; it goes through the getter shared with
     * UIDeliveryCardEntityInfo.
     */
    @Override
    protected long getId(UIDeliveryCard entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(UIDeliveryCard entity) {
        String packageName = entity.getPackageName();
        int packageNameColumnId = packageName != null ? UIDeliveryCardCursor.packageNameColumnId : 0;
        String title = entity.getTitle();
        int titleColumnId = title != null ? UIDeliveryCardCursor.titleColumnId : 0;
        String slug = entity.getSlug();
        int slugColumnId = slug != null ? UIDeliveryCardCursor.slugColumnId : 0;
        String slugTitle = entity.getSlugTitle();
        int slugTitleColumnId = slugTitle != null ? UIDeliveryCardCursor.slugTitleColumnId : 0;

        // First of four collect calls on the same cursor. The third argument runs 1, 0, 0, 2
        // across them, and the id argument stays 0 until the last call. New fields belong inside
        // this sequence, not in a call after the date batch.
        collect400000(cursor, 0, 1, packageNameColumnId, packageName, titleColumnId, title,
                slugColumnId, slug, slugTitleColumnId, slugTitle);

        String trackingNumber = entity.getTrackingNumber();
        int trackingNumberColumnId = trackingNumber != null ? UIDeliveryCardCursor.trackingNumberColumnId : 0;
        String status = entity.getStatus();
        int statusColumnId = status != null ? UIDeliveryCardCursor.statusColumnId : 0;
        String carrierName = entity.getCarrierName();
        int carrierNameColumnId = carrierName != null ? UIDeliveryCardCursor.carrierNameColumnId : 0;
        String lastUpdate = entity.getLastUpdate();
        int lastUpdateColumnId = lastUpdate != null ? UIDeliveryCardCursor.lastUpdateColumnId : 0;

        collect400000(cursor, 0, 0, trackingNumberColumnId, trackingNumber, statusColumnId, status,
                carrierNameColumnId, carrierName, lastUpdateColumnId, lastUpdate);

        String lastCarrierMessage = entity.getLastCarrierMessage();
        int lastCarrierMessageColumnId = lastCarrierMessage != null ? UIDeliveryCardCursor.lastCarrierMessageColumnId : 0;
        String currentCheckpointJson = entity.getCurrentCheckpointJSON();
        int currentCheckpointJsonColumnId = currentCheckpointJson != null ? UIDeliveryCardCursor.currentCheckpointJsonColumnId : 0;
        String historyJson = entity.getHistoryJSON();
        int historyJsonColumnId = historyJson != null ? UIDeliveryCardCursor.historyJsonColumnId : 0;
        // Fields are batched by type, not by property order: expectedDelivery is a string, so it
        // travels here even though its ordinal comes after markAsUnread.
        String expectedDelivery = entity.getExpectedDelivery();
        int expectedDeliveryColumnId = expectedDelivery != null ? UIDeliveryCardCursor.expectedDeliveryColumnId : 0;

        collect400000(cursor, 0, 0, lastCarrierMessageColumnId, lastCarrierMessage,
                currentCheckpointJsonColumnId, currentCheckpointJson, historyJsonColumnId,
                historyJson, expectedDeliveryColumnId, expectedDelivery);

        // Dates go to the store as epoch milliseconds via getTime. The ternaries test the local
        // column id, which is 0 exactly when the date is null, so getTime is never called on null
        // and a missing date is sent as column 0 with value 0.
        Date lastUpdateDate = entity.getLastUpdateDate();
        int lastUpdateDateColumnId = lastUpdateDate != null ? UIDeliveryCardCursor.lastUpdateDateColumnId : 0;
        Date updatedAt = entity.getUpdatedAt();
        int updatedAtColumnId = updatedAt != null ? UIDeliveryCardCursor.updatedAtColumnId : 0;
        Date createdAt = entity.getCreatedAt();
        int createdAtColumnId = createdAt != null ? UIDeliveryCardCursor.createdAtColumnId : 0;

        // The boolean cannot be null, so markAsUnread always uses its real column id and is stored
        // as 1 when set and 0 otherwise. This final call is the only one that passes the entity's
        // id and returns the stored id.
        long id = collect004000(cursor, entity.getId(), 2, lastUpdateDateColumnId,
                lastUpdateDateColumnId != 0 ? lastUpdateDate.getTime() : 0, updatedAtColumnId,
                updatedAtColumnId != 0 ? updatedAt.getTime() : 0, createdAtColumnId,
                createdAtColumnId != 0 ? createdAt.getTime() : 0, markAsUnreadColumnId,
                entity.getMarkAsUnread() ? 1 : 0);
        // Writing the returned id back keeps the object tied to the record it was saved as.
        entity.setId(id);

        return id;
    }

    /**
     * Handed to ObjectBox through UIDeliveryCardEntityInfo.cursorFactory; it only wraps the
     * transaction and native cursor handle in a new UIDeliveryCardCursor.
     */
    static final class UIDeliveryCardCursorFactory implements CursorFactory<UIDeliveryCard> {
        @Override
        public Cursor<UIDeliveryCard> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UIDeliveryCardCursor(tx, cursor, boxStore);
        }
    }
}
