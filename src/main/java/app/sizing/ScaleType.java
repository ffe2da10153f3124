package app.sizing;

/**
 * How content is scaled into its target: FILL covers the target (cropping), FIT shows all of it.
 */
public enum ScaleType {
    FILL,
    FIT
}
