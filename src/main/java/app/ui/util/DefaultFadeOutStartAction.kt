/*
 * An empty lambda, inferred as () -> Unit, that fadeOut uses as its default onStart.
 */
package app.ui.util

internal val DefaultFadeOutStartAction = {}
