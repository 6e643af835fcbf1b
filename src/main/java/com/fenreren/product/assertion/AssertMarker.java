package com.fenreren.product.assertion;

/**
 * Marker interface.
 */
interface AssertMarker {
}
