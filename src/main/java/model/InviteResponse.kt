package model

/**
 * The user's invite credits: all earned, and those still available to spend.
 */
data class InviteResponse(val all: Int?, val available: Int?)
