/*
 * A no-op callback that fadeIn uses as its default end action.
 */
package app.ui.util

internal val DefaultEndAction: () -> Unit = {}
