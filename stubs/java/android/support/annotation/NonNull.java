package android.support.annotation;

/**
 * Stand-in for the support library's annotation: marks a value that must not be null. No checks.
 */
public @interface NonNull {
}
