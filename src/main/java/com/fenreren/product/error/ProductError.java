package com.fenreren.product.error;

/**
 * Base class of the errors thrown or reported by the products.
 */
@SuppressWarnings("serial")
public abstract class ProductError extends ErrorMessage {
}
