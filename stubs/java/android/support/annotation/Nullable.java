package android.support.annotation;

/**
 * Stand-in for the support library's annotation: marks a value that may be null. No checks.
 */
public @interface Nullable {
}
