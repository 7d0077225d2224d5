package com.rendatix.tsdk;

/**
 * The kind of a component; Platform looks components up by it and getServicePath puts it in the
 * service URL.
 */
public enum ComponentType {
    /**
     * Lowercased into the service URL, e.g. PAYMENT becomes "payment", so renaming a constant
     * changes the URL.
     */
    NONE,
    LOGIN,
    PAYMENT,
    SOCIAL,
    STAT
}
