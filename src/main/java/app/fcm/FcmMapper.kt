/*
 * Copies a server FCMData record field by field into an FcmResponse, changing nothing.
 */
package app.fcm

import com.solsarix.parcel.tracker.data.api.entity.fcm.FCMData
import model.FcmResponse

class FcmMapper {
    fun map(fcmData: FCMData) : FcmResponse = with (fcmData) {
        FcmResponse(owner, deviceType, deviceId, dbEntityId, token, createdAt, updatedAt)
    }
}
