/*
 * Static table of message templates indexed by LoaderErrorCodes kinds and built once when the
 * class loads; the \0 and \1 markers match, in order, the parts each LoaderError builder sets, and
 * kinds left unset stay null.
 */
package com.fenreren.elf.errors;

public class LoaderErrorMessages implements LoaderErrorCodes {

	public static String[] messages;

	static {

		messages = new String[MaxMessages];
		messages[ElfLoaderErrorInvalidHeader] = "Invalid header.";
		messages[ElfLoaderErrorUnknownSectionType] = "Invalid section type (\\0, type=\\1).";
		messages[ElfLoaderErrorInconsistentLibrary] = "Inconsistent library (code=\\0).";
		messages[ElfLoaderErrorUnknownRelocationCode] = "Unknown relocation code (\\0).";
		messages[ElfLoaderErrorUnknownProgramHeaderType] = "Unknown program header type (\\0).";
		messages[ElfLoaderErrorNotAnELFFile] = "File '\\0' is not an ELF file.";
	}
}
