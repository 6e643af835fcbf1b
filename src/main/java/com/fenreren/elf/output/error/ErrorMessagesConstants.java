package com.fenreren.elf.output.error;

/**
 * Error source constants for the ELF to binary conversion.
 * 
 */
public interface ErrorMessagesConstants {


	// Messages
    public static final int NullAbsoluteSymbol = 0;
    /**
     * Each ID indexes ErrorMessages.messages and must stay below MaxMessages.
     */
    public static final int MissingSymbolName = 1;
    public static final int Overflow = 2;

    // Upper bound of the ID messages.
    public static final int MaxMessages = 100;
}
