/*
 * A no-op callback that fadeIn uses as its default start action.
 */
package app.ui.util

internal val DefaultStartAction: () -> Unit = {}
