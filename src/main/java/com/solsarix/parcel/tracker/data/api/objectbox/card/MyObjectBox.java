/*
 * Assembles the store model for the two cached entities and registers their EntityInfo classes,
 * giving BoxStoreHolder a builder to open the store with. builder feeds the model bytes from
 * getModel to BoxStoreBuilder, and getModel describes each entity property by property.
 */
package com.solsarix.parcel.tracker.data.api.objectbox.card;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * The store model of UIDeliveryCard and CachedCarrier. Entity and property ids are those of the
 * EntityInfo classes; the uids identify them in an existing database, so keep both as they are.
 * Neither entity sets USE_NO_ARG_CONSTRUCTOR: objects are read back through the constructor taking
 * every property in the order listed here.
 */
public class MyObjectBox {

    /**
     * Each call builds a fresh model and builder; BoxStoreHolder.init opens the store from it.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(UIDeliveryCardEntityInfo.instance);
        builder.entity(CachedCarrierEntityInfo.instance);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id and uid must be those declared for CachedCarrier below, the entity
        // with the highest id, 2.
        modelBuilder.lastEntityId(2, 6652051833888511687L);
        // Neither entity declares an index or a relation, matching these last ids.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UIDeliveryCard");
        // lastPropertyId carries createdAt's id 22 and uid, the highest in use; ids do not follow
        // list order, and 3 to 7 are not used.
        entityBuilder.id(UIDeliveryCardEntityInfo.entityId, 2797435749927855575L).lastPropertyId(22, 7791805333767400138L);
        // The ID flag makes this Long the object id; put gives an object whose id is 0 a new one,
        // as CacheStore relies on.
        entityBuilder.property("id", PropertyType.Long).id(1, 4416873592141386409L).flags(PropertyFlags.ID);
        entityBuilder.property("packageName", PropertyType.String).id(2, 831028107462591322L);
        entityBuilder.property("title", PropertyType.String).id(8, 182781202674426417L);
        entityBuilder.property("slug", PropertyType.String).id(9, 5067337601641261878L);
        entityBuilder.property("slugTitle", PropertyType.String).id(11, 2669020177781168649L);
        entityBuilder.property("trackingNumber", PropertyType.String).id(10, 9131367282397311487L);
        entityBuilder.property("status", PropertyType.String).id(12, 542768296225780312L);
        entityBuilder.property("carrierName", PropertyType.String).id(13, 4799282678972041452L);
        entityBuilder.property("lastUpdate", PropertyType.String).id(14, 3322672846649678958L);
        entityBuilder.property("lastCarrierMessage", PropertyType.String).id(15, 7191883332015402106L);
        entityBuilder.property("currentCheckpointJSON", PropertyType.String).id(16, 7626545137299209738L);
        entityBuilder.property("historyJSON", PropertyType.String).id(17, 2413937028588557326L);
        // Date properties are stored as epoch milliseconds.
        entityBuilder.property("lastUpdateDate", PropertyType.Date).id(18, 8697264962359456331L);
        entityBuilder.property("updatedAt", PropertyType.Date).id(20, 236484287735466761L);
        // markAsUnread is the only property flagged NOT_NULL; every other non-id property may be
        // null.
        entityBuilder.property("markAsUnread", PropertyType.Bool).id(19, 5909309686375783085L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("expectedDelivery", PropertyType.String).id(21, 2400420808171242672L);
        entityBuilder.property("createdAt", PropertyType.Date).id(22, 7791805333767400138L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("CachedCarrier");
        // lastPropertyId carries logo's id 4 and uid; ids 1 to 4 are all used, in order.
        entityBuilder.id(CachedCarrierEntityInfo.entityId, 6652051833888511687L).lastPropertyId(4, 7999630235081472272L);
        entityBuilder.property("id", PropertyType.Long).id(1, 2506430694183020101L).flags(PropertyFlags.ID);
        entityBuilder.property("title", PropertyType.String).id(2, 1520180113059413799L);
        entityBuilder.property("slug", PropertyType.String).id(3, 2671463831172174752L);
        entityBuilder.property("logo", PropertyType.String).id(4, 7999630235081472272L);
        entityBuilder.entityDone();

        return modelBuilder.build();
    }
}
