package channel

import p8.f0_2

class UndeliveredElement<E>(
    element: E,
    cont: i9.k_2<f0_2>,
    @JvmField val onUndeliveredElement: a9.l_2<E, f0_2>
    ) : PendingSend<E>(element, cont) {
        override fun callUndeliveredHandler() {
                kotlinx.coroutines.internal.w_2.b(onUndeliveredElement, element, cont.context)
            }

        /**
         * The undelivered handler runs only after the base remove succeeds, that is for a send that
         * was queued and never received; otherwise false is returned without calling it.
         */
        override fun remove(): Boolean {
                if (!super.remove()) return false
                callUndeliveredHandler()
                return true
            }
    }
