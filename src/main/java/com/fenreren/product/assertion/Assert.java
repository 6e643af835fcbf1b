/*
 * Throws AssertionError when a condition is false, optionally carrying a message; true conditions
 * do nothing.
 */
package com.fenreren.product.assertion;

public class Assert {
    
    public static void check(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }
    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
