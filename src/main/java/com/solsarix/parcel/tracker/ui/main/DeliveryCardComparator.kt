/*
 * Orders delivery cards by createdAt, oldest first, using compareValues. That function puts a null
 * value before any non-null one.
 */
package com.solsarix.parcel.tracker.ui.main

import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard

class DeliveryCardComparator : Comparator<UIDeliveryCard> {
    override fun compare(o1: UIDeliveryCard, o2: UIDeliveryCard): Int {
        return compareValues(o1.createdAt, o2.createdAt)
    }
}
