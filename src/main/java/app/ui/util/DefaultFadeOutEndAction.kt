/*
 * An empty lambda, inferred as () -> Unit, that fadeOut uses as its default onEnd.
 */
package app.ui.util

internal val DefaultFadeOutEndAction = {}
