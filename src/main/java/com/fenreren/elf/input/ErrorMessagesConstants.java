/*
 * Error kind codes, each used as an index into ErrorMessages.messages.
 */
package com.fenreren.elf.input;

public interface ErrorMessagesConstants {
	int ElfLoaderErrorInvalidHeader=0;
	int ElfLoaderErrorUnknownSectionType=1;
	int ElfLoaderErrorInconsistentLibrary=2;
	int ElfLoaderErrorUnknownRelocationCode=3;
	int ElfLoaderErrorUnknownProgramHeaderType=4;
	int ElfLoaderErrorNotAnELFFile=5;
	/**
	 * This is the length of the messages array, so every kind must stay below it.
	 */
	int MaxMessages=50;
	int ElfLoaderInconsistentLibraryOverlapLoadSections=0;
}
