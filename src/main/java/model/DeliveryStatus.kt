package model

/**
 * A track's status; value is the server's status string. Completed is the archived state.
 */
enum class DeliveryStatus(val value: String) {
    Pending("pending"),
    NotFound("notfound"),
    InTransit("transit"),
    Delivered("delivered"),
    Completed("completed")
}
