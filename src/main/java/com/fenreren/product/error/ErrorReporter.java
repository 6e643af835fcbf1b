/*
 * Contract for collecting error messages, some tied to source text, and querying whether any
 * exist.
 */
package com.fenreren.product.error;

public interface ErrorReporter {
    public boolean outputError();
    public void add(ErrorMessage message);
    
    public void addErrorOnSource(char[] text, String filename, ErrorMessage m);

    public boolean hasError();

}
