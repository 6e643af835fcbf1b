/*
 * Carries an IOException through code that can throw only unchecked exceptions; getCause returns
 * it already typed.
 */
package com.fenreren.elf.writer;

import java.io.IOException;

/**
 * Io exception wrapper
 */
class IOExceptionWrapper extends RuntimeException {
    public IOExceptionWrapper(IOException cause) {
        super(cause);
    }

    @Override
    public IOException getCause() {
        return (IOException) super.getCause();
    }
}
