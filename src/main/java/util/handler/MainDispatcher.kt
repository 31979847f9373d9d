/*
 * Sealed base type for MAIN_HANDLER, both a coroutine context and a context element.
 */
package util.handler

import dispatch.AbstractCoroutineContext
import dispatch.ContextElement

sealed class MainDispatcher() : AbstractCoroutineContext(), ContextElement {}
