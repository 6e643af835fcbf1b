/*
 * Builds ELF loader errors fluently: each method records an error kind from LoaderErrorCodes and
 * the text parts for its message, then returns the same object, so callers write throw new
 * LoaderError().invalidHeader(). Message templates come from LoaderErrorMessages.
 */
package com.fenreren.elf.errors;

import com.fenreren.product.error.ProductError;

public class LoaderError extends ProductError implements LoaderErrorCodes {

	/**
	 * Codes are shown in hex, e.g. 26 becomes "0x1a".
	 */
	public LoaderError unknownRelocationCode(int code) {
		kind = ElfLoaderErrorUnknownRelocationCode;
		parts = new String[]{"0x" + Integer.toHexString(code)};
		return this;
	}

	public LoaderError unknownProgramHeaderType(int type) {
		kind = ElfLoaderErrorUnknownProgramHeaderType;
		parts = new String[]{"0x" + Integer.toHexString(type)};
		return this;
	}

	public LoaderError unknownSectionType(char[] name, int type) {
		kind = ElfLoaderErrorUnknownSectionType;
		parts = new String[]{new String(name), "0x" + Integer.toHexString(type)};
		return this;
	}

	public LoaderError invalidHeader() {
		kind = ElfLoaderErrorInvalidHeader;
		return this;
	}

	/**
	 * The numeric code is shown in decimal.
	 */
	public LoaderError inconsistentLibrary(int code) {
		kind = ElfLoaderErrorInconsistentLibrary;
		parts = new String[]{String.valueOf(code)};
		return this;
	}

	public LoaderError notAnELFFile(String name) {
		kind = ElfLoaderErrorNotAnELFFile;
		parts = new String[]{name};
		return this;
	}

	@Override
	public String getCategory() {
		return "ELF LOADER";
	}

	@Override
	public String[] getMessages() {
		return LoaderErrorMessages.messages;
	}
}
