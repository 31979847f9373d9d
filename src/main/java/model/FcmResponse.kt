package model

/**
 * The push device registered for the user (fcm/set).
 */
data class FcmResponse(
        val owner: String,
        val deviceType: String,
        val deviceId: String,
        val dbEntityId: String,
        val token: String,
        val createdAt: String,
        val updatedAt: String
)
