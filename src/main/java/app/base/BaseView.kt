package app.base

/**
 * Marker for the screens a presenter drives.
 */
interface BaseView
