/*
 * Gives ELF-standard spellings for values the model classes define: e_type, section type and flag,
 * segment type, special section index, and symbol binding, type and visibility constants alias
 * fields of `ObjectFile`, `Section`, `Segment`, `GroupSection` and `SymbolTableEntry`, so changing
 * those definitions changes these. Only header and entry sizes, e_ident indices and magic bytes
 * are literal here, and they describe the 32-bit layout plus an XLF variant.
 */
package com.fenreren.elf.dump;

import com.fenreren.elf.GroupSection;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.Section;
import com.fenreren.elf.Segment;
import com.fenreren.elf.SymbolTableEntry;

public interface ElfConstants {

	// size of the ELF header in bytes.
	public static final int Sizeof32bitsHeader = 52;
	/**
	 * The XLF header is 56 bytes, four more than the 32-bit ELF header.
	 */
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
	/**
	 * In the ELF standard, bytes from EI_PAD (9) up to EI_NIDENT (16) are padding, so e_ident
	 * spans 16 bytes.
	 */
	public static final int EI_PAD = 9;
	public static final int EI_NIDENT = 16;
	
	// e_ident MAG
	public static final int ELFMAG0 = 0x7F;
	/**
	 * Together with ELFMAG0 these form the standard ELF magic: 0x7F followed by ASCII 'E', 'L',
	 * 'F' at indices EI_MAG0 to EI_MAG3.
	 */
	public static final int ELFMAG1 = 0x45;
	public static final int ELFMAG2 = 0x4C;
	public static final int ELFMAG3 = 0x46;
	/**
	 * ASCII 'X', used at EI_MAG1 in place of ELFMAG1 for the XLF variant.
	 */
	public static final int XLFMAG1 = 0x58;
	
	// size of a section header table entry for a 32 bits ELF file
	public static final int Sizeof32bitsSectionHeader = 40;
	
	// size of a program header table entry for a 32 bits ELF file
	public static final int Sizeof32bitsProgramHeader = 32;

	/**
	 * In ELF32 a versym entry is a 16-bit half-word, a hash entry a 32-bit word, and a dynamic
	 * entry a tag word plus a value word.
	 */
	public final static int Sizeof32bitsVersymEntry = 2;
	public final static int Sizeof32bitsHashEntry = 4;
	public final static int Sizeof32bitsDynamicEntry = 8;
	
	// symbol table and relocation entry sizes
	public static final int Sizeof32bitsSymbolTableEntry = 16;
	/**
	 * A REL entry holds r_offset and r_info (8 bytes), and a RELA entry adds r_addend (12 bytes).
	 */
	public static final int Sizeof32bitsRelocationEntry = 8;
	public static final int Sizeof32bitsRelocationEntryAddend = 12;
	/**
	 * Two bytes larger than the 16-byte 32-bit symbol entry.
	 */
	public static final int SizeofXLFSymbolTableEntry = 18;
	
	// default section padding.
	public static final int DefaultSectionPadding = 2;

	public static final int SHN_UNDEF = SymbolTableEntry.SECTION_INDEX_UNDEF;

	// e_ident class and data encoding, e_version
	public static final int ELFCLASS32 = ObjectFile.CLASS_32;
	public static final int ELFCLASS64 = ObjectFile.CLASS_64;
	public static final int ELFDATA2LSB = ObjectFile.ENCODING_LSB;
	public static final int ELFDATA2MSB = ObjectFile.ENCODING_MSB;
	public static final int EV_CURRENT = ObjectFile.VERSION_CURRENT;

	// e_type
	public static final int ET_NONE = ObjectFile.TYPE_NONE;
	public static final int ET_REL = ObjectFile.TYPE_REL;
	public static final int ET_EXEC = ObjectFile.TYPE_EXEC;
	public static final int ET_DYN = ObjectFile.TYPE_DYN;
	public static final int ET_CORE = ObjectFile.TYPE_CORE;
	public static final int ET_LOOS = ObjectFile.TYPE_LOOS;
	public static final int ET_HIOS = ObjectFile.TYPE_HIOS;
	public static final int ET_LOPROC = ObjectFile.TYPE_LOPROC;
	public static final int ET_HIPROC = ObjectFile.TYPE_HIPROC;

	// segment types
	public static final int PT_LOAD = Segment.TYPE_LOAD;
	public static final int PT_PHDR = Segment.TYPE_PHDR;

	// section types and flags
	public static final int SHT_PROGBITS = Section.TYPE_PROGBITS;
	public static final int SHT_SYMTAB = Section.TYPE_SYMTAB;
	public static final int SHT_STRTAB = Section.TYPE_STRTAB;
	public static final int SHT_RELA = Section.TYPE_RELA;
	public static final int SHT_HASH = Section.TYPE_HASH;
	public static final int SHT_DYNAMIC = Section.TYPE_DYNAMIC;
	public static final int SHT_NOBITS = Section.TYPE_NOBITS;
	public static final int SHT_REL = Section.TYPE_REL;
	public static final int SHT_DYNSYM = Section.TYPE_DYNSYM;
	public static final int SHT_GROUP = Section.TYPE_GROUP;
	public static final int SHT_GNU_versym = Section.TYPE_VERSYM;
	public static final int SHT_GNU_verneed = Section.TYPE_VERNEED;
	public static final int SHF_ALLOC = Section.FLAG_ALLOC;
	/**
	 * Flag word value marking a section group as COMDAT.
	 */
	public static final int GRP_COMDAT = GroupSection.COMDAT;

	// special section indices
	public static final int SHN_LORESERVE = SymbolTableEntry.SECTION_INDEX_LORESERVE;
	public static final int SHN_ABS = SymbolTableEntry.SECTION_INDEX_ABS;
	public static final int SHN_COMMON = SymbolTableEntry.SECTION_INDEX_COMMON;
	public static final int SHN_XINDEX = SymbolTableEntry.SECTION_INDEX_XINDEX;

	// symbol binding, type and visibility
	public static final int STB_LOCAL = SymbolTableEntry.BINDING_LOCAL;
	public static final int STB_GLOBAL = SymbolTableEntry.BINDING_GLOBAL;
	public static final int STB_WEAK = SymbolTableEntry.BINDING_WEAK;
	public static final int STT_NOTYPE = SymbolTableEntry.TYPE_NOTYPE;
	public static final int STT_OBJECT = SymbolTableEntry.TYPE_OBJECT;
	public static final int STT_FUNC = SymbolTableEntry.TYPE_FUNC;
	public static final int STT_SECTION = SymbolTableEntry.TYPE_SECTION;
	public static final int STT_FILE = SymbolTableEntry.TYPE_FILE;
	public static final int STV_DEFAULT = SymbolTableEntry.VISIBILITY_DEFAULT;
	public static final int STV_INTERNAL = SymbolTableEntry.VISIBILITY_INTERNAL;
	public static final int STV_HIDDEN = SymbolTableEntry.VISIBILITY_HIDDEN;
	public static final int STV_PROTECTED = SymbolTableEntry.VISIBILITY_PROTECTED;
}
