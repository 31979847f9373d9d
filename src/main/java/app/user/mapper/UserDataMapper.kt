/*
 * Copies a user record into a paid-status response; a null id or timestamp throws instead of
 * mapping.
 */
package app.user.mapper

import com.solsarix.parcel.tracker.data.api.entity.user.UserData
import model.PaidStatusResponse

class UserDataMapper {
    fun toProfile(userData: UserData) : PaidStatusResponse = with (userData) {
        PaidStatusResponse(dbEntityId!!, notificationEnabled, createdAt!!, paidStatus, nickname, updatedAt!!, trackProvider)
    }
}
