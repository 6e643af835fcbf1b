package com.fenreren.elf.dump;

public interface ElfConstants {

	// size of the ELF header in bytes.
	public static final int Sizeof32bitsHeader = 52;
	public static final int SizeofXLFHeader = 56;
	
	// e_ident indices
	public static final int EI_MAG0 = 0;
	public static final int EI_MAG1 = 1;
	public static final int EI_MAG2 = 2;
	public static final int EI_MAG3 = 3;
	public static final int EI_CLASS = 4;
	public static final int EI_DATA = 5;
	public static final int EI_VERSION = 6;
	public static final int EI_OSABI = 7;
	public static final int EI_ABIVERSION = 8;
	public static final int EI_PAD = 9;
	public static final int EI_NIDENT = 16;
	
	// e_ident MAG
	public static final int ELFMAG0 = 0x7F;
	public static final int ELFMAG1 = 0x45;
	public static final int ELFMAG2 = 0x4C;
	public static final int ELFMAG3 = 0x46;
	public static final int XLFMAG1 = 0x58;
	
	// size of a section header table entry for a 32 bits ELF file
	public static final int Sizeof32bitsSectionHeader = 40;
	
	// size of a program header table entry for a 32 bits ELF file
	public static final int Sizeof32bitsProgramHeader = 32;

	public final static int Sizeof32bitsVersymEntry = 2;
	public final static int Sizeof32bitsHashEntry = 4;
	public final static int Sizeof32bitsDynamicEntry = 8;
	
	// symbol table and relocation entry sizes
	public static final int Sizeof32bitsSymbolTableEntry = 16;
	public static final int Sizeof32bitsRelocationEntry = 8;
	public static final int Sizeof32bitsRelocationEntryAddend = 12;
	public static final int SizeofXLFSymbolTableEntry = 18;
	
	// default section padding.
	public static final int DefaultSectionPadding = 2;

	public static final int SHN_UNDEF = 0;
}
