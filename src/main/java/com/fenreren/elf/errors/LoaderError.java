package com.fenreren.elf.errors;

import com.fenreren.product.error.ProductError;

public class LoaderError extends ProductError implements LoaderErrorCodes {

	public LoaderError unknownRelocationCode(int code) {
		kind = 3;
		parts = new String[]{"0x" + Integer.toHexString(code)};
		return this;
	}

	public LoaderError unknownProgramHeaderType(int type) {
		kind = 4;
		parts = new String[]{"0x" + Integer.toHexString(type)};
		return this;
	}

	public LoaderError unknownSectionType(char[] type, int length) {
		kind = 1;
		parts = new String[]{new String(type), "0x" + Integer.toHexString(length)};
		return this;
	}

	public LoaderError invalidHeader() {
		kind = 0;
		return this;
	}

	public LoaderError inconsistentLibrary(int code) {
		kind = 2;
		parts = new String[]{String.valueOf(code)};
		return this;
	}

	public LoaderError notAnELFFile(String name) {
		kind = 5;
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
