/*
 * Builds the message table indexed by the kind ids from ErrorMessagesConstants; ids without text
 * stay null in the MaxMessages-sized array.
 */
package com.fenreren.elf.output.error;

/**
 * Error messages for <code>ElfToBinaryError</code>.
 * 
 * @see com.fenreren.product.error.ProductError
 * 
 */
public class ErrorMessages implements ErrorMessagesConstants {

    public static String[] messages = createMessages();
    
    static private String[] createMessages() {
    	String[] messages = new String[MaxMessages];
    	// The Java escape yields a literal backslash followed by a digit, which marks where the
    	// matching entry of the error's parts goes.
    	messages[NullAbsoluteSymbol] = "Symbol '\\0' is declared absolute with a null value. This is discouraged when used with third party linkers.";
    	messages[MissingSymbolName] = "Symbol name '\\0' is not declared in the String section.";
    	messages[Overflow] = "Invalid value for '\\0' field. Overflow detected when writing '\\1'.";
        return messages;
    }

}
