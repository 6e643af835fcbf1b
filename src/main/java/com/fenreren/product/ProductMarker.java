package com.fenreren.product;

/**
 * A type to identify a product.
 */
interface ProductMarker {
}
