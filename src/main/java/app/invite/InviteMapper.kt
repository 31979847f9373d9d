/*
 * Turns the server's invite counts into an InviteResponse, keeping the all and available values.
 */
package app.invite

import com.solsarix.parcel.tracker.data.api.entity.invites.InvitesData
import model.InviteResponse

class InviteMapper {
    fun map(invitesData: InvitesData) : InviteResponse = InviteResponse(invitesData.all, invitesData.available)
}
