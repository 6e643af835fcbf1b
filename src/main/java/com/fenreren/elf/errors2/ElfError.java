/*
 * Error record for ELF processing, reported through `ProductError`. Each message method sets
 * `kind` and the message `parts` on this instance and returns it for chaining, and `getMessages`
 * supplies the `ElfMessages` table that the codes index. No source position is known, so both
 * positions are -1. `isFatal` is the negation of `isWarning`, which only `nullAbsoluteSymbol`
 * sets.
 */
package com.fenreren.elf.errors2;

import com.fenreren.product.error.ProductError;

public class ElfError extends ProductError implements ElfErrorCodes {
	
		
	@Override
	public int startPosition() {
		return -1;
	}

	@Override
	public int stopPosition() {
		return -1;
	}

	@Override
	public String[] getMessages() {
		return ElfMessages.messages;
	}

	/**
	 * 
	 * @see ProductError#isFatal()
	 */
	@Override
	public boolean isFatal() {
		return !this.isWarning;
	}

	/**
	 * 
	 * @see ProductError#isWarning()
	 */
	@Override
	public boolean isWarning() {
		return this.isWarning;
	}

	/**
	 * getCategory always return "ELF BINARY"
	 * @see ProductError#getCategory()
	 */
	@Override
	public String getCategory() {
		return "ELF BINARY";
	}
	
	//
	// booleans set 
	//

	public boolean isWarning;

	//
	// Messages handling
	//

	public ElfError nullAbsoluteSymbol(final char[] symbolName) {
		// The other message methods never reset this flag, so an instance reused after this call
		// still reports a warning.
		this.isWarning = true;
		this.kind = NullAbsoluteSymbol;
		// `new String(char[])` throws `NullPointerException` for a null name.
		this.parts = new String[] { new String(symbolName) };
		return this;
	}

	public ElfError missingSymbolName(final char[] symbolName) {
		this.kind = MissingSymbolName;
		this.parts = new String[] { new String(symbolName) };
		return this;
	}

	public ElfError overflow(final String writtenValue, final long writtenValueSize) {
		this.kind = Overflow;
		// Part order lines up with the \0 and \1 markers in the Overflow message text.
		this.parts = new String[] { 
				writtenValue,
				Long.toString(writtenValueSize) 
		};
		return this;
	}

}
