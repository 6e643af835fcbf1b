/*
 * Numeric codes from 1 to 13 that identify inconsistent-library causes; any of them passed to
 * inconsistentLibrary appears in decimal in the message.
 */
package com.fenreren.elf.input;

public interface InconsistentLibraryErrorConstants {
	int NoStringTableForHeader = 1;
	int TODO_XINDEX = 2;
	int ELF64CLASS = 3;
	int UNHANDLED_SECTION_INDEX = 4;
	int TODO_ARM_SPECIFIC_SECTION = 5;
	int NotAProgBitsSection = 6;
	int AlreadyInAGroup = 7;
	int NotCOMDAT = 8;
	int DoNotTargetAnAllocSection = 9;
	int InvalidDwarfVersion = 10;
	int InvalidDebugFrameVersion = 11;
	int InvalidRelocationEntry = 12;
	int ExpectedATargetSection = 13;
}
