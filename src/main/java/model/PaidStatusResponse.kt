package model

/**
 * The user's profile as the server reports it (users/profile, users/paid).
 */
data class PaidStatusResponse(
        val dbEntityId: String,
        val notificationEnabled: Boolean,
        val createdAt: String,
        val paidStatus: Boolean,
        val nickname: String?,
        val updatedAt: String,
        val trackProvider: String?
)
