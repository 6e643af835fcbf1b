/*
 * Builds ELF loader errors: each builder method sets the error's kind and, where the message has
 * placeholders, its parts, then returns this so the error can be created and thrown in one
 * expression.
 */
package com.fenreren.elf.input;

import com.fenreren.product.error.ProductError;

public class ElfLoaderError extends ProductError implements
		ErrorMessagesConstants {
	public String[] getMessages() {
		return ErrorMessages.messages;
	}

	/**
	 * Returns a fixed label used for every error from this class.
	 */
	public String getCategory() {
		return "ELF LOADER";
	}

	public ElfLoaderError invalidHeader() {
		this.kind = ElfLoaderErrorInvalidHeader;
		return this;
	}

	/**
	 * The section name becomes the first part and the type, in hex, the second; a type of 1 gives
	 * "0x1".
	 */
	public ElfLoaderError unknownSectionType(char[] secName, int type) {
		this.kind = ElfLoaderErrorUnknownSectionType;
		this.parts = new String[] { new String(secName),
				"0x" + Integer.toHexString(type) };
		return this;
	}

	/**
	 * The code is shown in decimal, so 7 gives "7".
	 */
	public ElfLoaderError inconsistentLibrary(int errorCode) {
		this.kind = ElfLoaderErrorInconsistentLibrary;
		this.parts = new String[] { String.valueOf(errorCode) };
		return this;
	}

	public ElfLoaderError unknownRelocationCode(int code) {
		this.kind = ElfLoaderErrorUnknownRelocationCode;
		this.parts = new String[] { "0x" + Integer.toHexString(code) };
		return this;
	}

	public ElfLoaderError unknownProgramHeaderType(int type) {
		this.kind = ElfLoaderErrorUnknownProgramHeaderType;
		this.parts = new String[] { "0x" + Integer.toHexString(type) };
		return this;
	}

	public ElfLoaderError notAnELFFile(String sourceFilename) {
		this.kind = ElfLoaderErrorNotAnELFFile;
		this.parts = new String[] { sourceFilename };
		return this;
	}
}
