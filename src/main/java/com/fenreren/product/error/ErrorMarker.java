package com.fenreren.product.error;

/**
 * Marker interface.
 */
interface ErrorMarker {
}
