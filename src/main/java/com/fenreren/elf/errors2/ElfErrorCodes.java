/*
 * Message kinds that index `ElfMessages.messages`; `MaxMessages` sizes that table.
 */
package com.fenreren.elf.errors2;

public interface ElfErrorCodes {

		final static int NullAbsoluteSymbol = 0;
		final static int MissingSymbolName = 1;
		final static int Overflow = 2;
		final static int MaxMessages = 100;
}
