/*
 * Reports ELF-to-binary conversion errors: each builder method sets the message kind and its parts
 * and returns the same instance, message texts come from ErrorMessages, and the error is fatal
 * unless isWarning is set.
 */
package com.fenreren.elf.output.error;

import com.fenreren.product.error.ProductError;

/**
 * Dedicated ELF implementation of <code>ProductError</code>.
 */
public class ElfToBinaryError extends ProductError implements ErrorMessagesConstants {

   	public boolean isWarning;

	@Override
	public int startPosition() {
		// No source position applies, so -1 is returned for both bounds.
		return -1;
	}

	@Override
	public int stopPosition() {
		return -1;
	}

	@Override
	public String[] getMessages() {
		return com.fenreren.elf.output.error.ErrorMessages.messages;
	}
	
	@Override
	public boolean isFatal() {
		return !isWarning;
	}
	
	@Override
	public boolean isWarning() {
		return isWarning;
	}
	
	@Override
	public String getCategory() {
		return "ELF BINARY";
	}
	
	
	//----- Error definitions -----
	
	
    public ElfToBinaryError nullAbsoluteSymbol(char[] symbolName) {
    	// Only this builder sets the warning flag; the other builders leave it unchanged, so on a
    	// fresh instance they stay fatal.
    	this.isWarning = true;
        kind = NullAbsoluteSymbol;
        // parts are given in the order of the numbered placeholders in the message text.
        parts = new String[] { new String(symbolName), };
        return this;
    }
    
    public ElfToBinaryError missingSymbolName(char[] symbolName) {
        kind = MissingSymbolName;
        parts = new String[] { new String(symbolName), };
        return this;
    }

    public ElfToBinaryError overflow(String fieldType, long writtenValue) {
        kind = Overflow;
        parts = new String[] { fieldType, Long.toString(writtenValue)};
        return this;
    }
}
