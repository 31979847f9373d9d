/*
 * Holds named marker objects, one shared instance per label, exposed to Java as plain static
 * fields through @JvmField.
 */
package channel

import kotlinx.coroutines.internal.d0_2

object ChannelSymbols {
        @JvmField val emptySymbol = d0_2("EMPTY")
        @JvmField val offerSuccess = d0_2("OFFER_SUCCESS")
        @JvmField val offerFailed = d0_2("OFFER_FAILED")
        @JvmField val pollFailed = d0_2("POLL_FAILED")
        @JvmField val enqueueFailed = d0_2("ENQUEUE_FAILED")
        @JvmField val onCloseHandlerInvoked = d0_2("ON_CLOSE_HANDLER_INVOKED")
    }
