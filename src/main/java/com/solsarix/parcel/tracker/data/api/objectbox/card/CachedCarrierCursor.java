/*
 * Saves CachedCarrier objects through an ObjectBox cursor. put reads the title, slug and logo
 * strings and sends them, together with the entity's current id, in one native collect call. It
 * then copies the id the store returns back onto the object. Column ids come from the Property
 * fields of CachedCarrierEntityInfo, whose factory builds these cursors for a transaction.
 */
package com.solsarix.parcel.tracker.data.api.objectbox.card;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * A io.objectbox.Cursor instance that allows access to the CachedCarrier entity data.
 *
 * @see io.objectbox.Cursor
 */
public final class CachedCarrierCursor extends Cursor<CachedCarrier> {
    private final static CachedCarrierEntityInfo.CachedCarrierIdGetter idGetter =
            CachedCarrierEntityInfo.idGetter;

    private final static int titleColumnId = CachedCarrierEntityInfo.title.id;
    private final static int slugColumnId = CachedCarrierEntityInfo.slug.id;
    private final static int logoColumnId = CachedCarrierEntityInfo.logo.id;

    public CachedCarrierCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CachedCarrierEntityInfo.instance, boxStore);
    }

    @Override
    protected long getId(CachedCarrier entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(CachedCarrier entity) {
        String title = entity.getTitle();
        // A null string is sent with column id 0, the same id given to every unused slot in the
        // call below, so a null field is passed exactly like padding.
        int titleColumnId = title != null ? CachedCarrierCursor.titleColumnId : 0;
        String slug = entity.getSlug();
        int slugColumnId = slug != null ? CachedCarrierCursor.slugColumnId : 0;
        String logo = entity.getLogo();
        int logoColumnId = logo != null ? CachedCarrierCursor.logoColumnId : 0;

        // The id returned here replaces the entity's id, so after put the object carries the id
        // its record was stored under.
        long id = Cursor.collect313311(cursor, entity.getId(), 3, titleColumnId, title, slugColumnId,
                slug, logoColumnId, logo, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(id);

        return id;
    }

    static final class CachedCarrierCursorFactory implements CursorFactory<CachedCarrier> {
        @Override
        public Cursor<CachedCarrier> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CachedCarrierCursor(tx, cursor, boxStore);
        }
    }
}
