/*
 * Three choices for which deliveries a list shows.
 */
package app.deliveries.presenter

enum class DeliveryFilter {
    ALL_DELIVERIES,
    ACTIVE_DELIVERIES,
    ARCHIVED,
}
