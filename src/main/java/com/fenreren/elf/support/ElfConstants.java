package com.fenreren.elf.support;

/**
 * The Class ElfConstants contains all the constants for ELF.
 * 
 * The file structure of a 32 bits Elf file on the disk is:
 * <ul>
 * <li> an ELF header (fixed size)
 * <li> a program header table (size is raw)
 * <li> content sections (size is variable)
 * <li> a section header table (size is raw)
 * </ul>
 */
public interface ElfConstants extends com.fenreren.elf.dump.ElfConstants {
	
	// -------- HEADERS SIDE --------
	/** Size of the Elf32_Ehdr : 52 bytes. */
	public static final int Sizeof32bitsHeader = 52;
	
	/**
	 * Header size when the magic is 0x7F 'X' 'L' 'F' (see XLFMAG1). That is 4 bytes more than the
	 * 52-byte 32-bit ELF header.
	 */
	public static final int SizeofXLFHeader = 56;
	
	/**
	 * Identification indexes.
	 * e_ident[] is a 16 bytes array with the following pattern
	 * EI_MAG0: 0x7f
	 * EI_MAG1: 'E'
	 * EI_MAG2: 'L'
	 * EI_MAG3: 'F'
	 * EI_CLASS: 32 bits or 64 bits
	 * EI_DATA: endianness
	 * EI_VERSION: elf version = 1
	 * EI_OSABI: 
	 * EI_ABIVERSION:
	 */
	// Leading signature.
	public static final int EI_MAG0 = 0;
	// 'E'
	public static final int EI_MAG1 = 1;
	// 'L'
	public static final int EI_MAG2 = 2;
	// 'F'
	public static final int EI_MAG3 = 3;
	// Data model(32 or 64 bits)
	public static final int EI_CLASS = 4;
	// Endianness(Little or Big)
	public static final int EI_DATA = 5;
	// ELF version.
	public static final int EI_VERSION = 6;
	// OS ABI.
	public static final int EI_OSABI = 7;
	// ABI version.
	public static final int EI_ABIVERSION = 8;
	// Start of the padding bytes.
	public static final int EI_PAD = 9;
	// Size of the e_ident tab in the Elf32/64_Ehdr.
	public static final int EI_NIDENT = 16;

	/** The elf signature. */
	public static final int ELFMAG0 = 0x7F; 
	/**
	 * ELFMAG1 to ELFMAG3 belong at indexes EI_MAG1 to EI_MAG3 of e_ident. The XLF magic differs
	 * only at EI_MAG1, which holds XLFMAG1.
	 */
	public static final int ELFMAG1 = 'E';
	public static final int ELFMAG2 = 'L';
	public static final int ELFMAG3 = 'F';
	
	// XLF MAGIC: 0x7F 'X' 'L' 'F'
	public static final int XLFMAG1 = 'X';

	// -------- SECTION HEADER TABLE SIDE --------
	/** Size of an entry in the Section Header Table: 40 bytes. */
	public static final int Sizeof32bitsSectionHeader = 40;

	
	// -------- PROGRAM HEADER TABLE SIDE --------
	/** Size of an entry in the Program Header Table: 32 bytes. */
	public static final int Sizeof32bitsProgramHeader = 32;


	// -------- CONTENT SIDE --------
	/** Version Table entry size. */
	public static final int Sizeof32bitsVersymEntry =  2;
	
	/** Hash Table entry size. */
	public static final int Sizeof32bitsHashEntry =  4;
	
	/** Dynamic section entry size: 8 Bytes for Tag and Val. */
	public static final int Sizeof32bitsDynamicEntry =  8;
	
	/** Symbol table entry size. */
	public static final int Sizeof32bitsSymbolTableEntry =  16;
	
	/** Relocation entry size without addend. */
	public static final int Sizeof32bitsRelocationEntry =  8;
	
	/** Relocation entry size with addend. */
	public static final int Sizeof32bitsRelocationEntryAddend =  12;

	/**
	 * Two bytes larger than the 16-byte Sizeof32bitsSymbolTableEntry. The total must match the
	 * field widths listed.
	 */
	public static final int SizeofXLFSymbolTableEntry = 18; // 4+4+2+4+1+1+2
	

	// -------- OTHER CONSTANTS --------
	/**
	 * By default a padding of 2 is set between sections.
	 */
	public static final int DefaultSectionPadding = 2;


	// -------- SECTION INDEXES --------
	/**  Undefined section reference. */
	public static final int SHN_UNDEF = 0;   
}
