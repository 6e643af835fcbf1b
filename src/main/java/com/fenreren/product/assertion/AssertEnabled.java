/*
 * Holds one compile-time boolean constant, ASSERT, fixed at true.
 */
package com.fenreren.product.assertion;

public interface AssertEnabled {
    public static final boolean ASSERT = true;
}
