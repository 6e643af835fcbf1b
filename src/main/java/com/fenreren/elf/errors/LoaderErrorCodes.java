package com.fenreren.elf.errors;

/** Loader specific errors. */
public interface LoaderErrorCodes {
	/// ****************************************************
	/// Error definitions. Each error code shall be unique.
	/// ****************************************************
	/** Elf headers are invalid or can not be handled. */
	int	ElfLoaderErrorInvalidHeader				= 0;
	/**
	 * Error codes run from 0 without gaps. Warnings below are numbered again from 0, so a value is
	 * unique only within its own list and the list must be known to read it.
	 */
	int	ElfLoaderErrorUnknownSectionType		= 1;
	/** A mismatch is found between libraries. */
	int	ElfLoaderErrorInconsistentLibrary		= 2;
	int	ElfLoaderErrorUnknownRelocationCode		= 3;
	int	ElfLoaderErrorUnknownProgramHeaderType	= 4;
	/** The file is not an ELF file. */
	int	ElfLoaderErrorNotAnELFFile				= 5;
	
	
	// Maximum number of errors supported by the loader.
	int MaxMessages = 50;
	
	
	/// ***********************************
	/// Warnings.
	/// ***********************************
	/** The loaded library overlaps another loaded section. */
	int	ElfLoaderInconsistentLibraryOverlapLoadSections												= 0;

}
