package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * An entry in the symbol table.
 * 
 * 
 */
public interface SymbolTableEntry extends Node {

	/**
	 * Local symbol.
	 */
	public static final int BINDING_LOCAL = 0;
	/**
	 * Global symbol.
	 */
	public static final int BINDING_GLOBAL = 1;
	/**
	 * Weak symbol.
	 */
	public static final int BINDING_WEAK = 2;
	public static final int BINDING_LOPROC = 13;
	public static final int BINDING_HIPROC = 15;

	public static final int TYPE_NOTYPE = 0;
	public static final int TYPE_OBJECT = 1;
	public static final int TYPE_FUNC = 2;
	public static final int TYPE_SECTION = 3;
	public static final int TYPE_FILE = 4;
	public static final int TYPE_LOPROC = 13;
	public static final int TYPE_HIPROC = 15;

	public static final int VISIBILITY_DEFAULT = 0;
	public static final int VISIBILITY_INTERNAL = 1;
	public static final int VISIBILITY_HIDDEN = 2;
	public static final int VISIBILITY_PROTECTED = 3;

	public static final int SECTION_INDEX_UNDEF = 0;
	public static final int SECTION_INDEX_LORESERVE = 0xff00;
	public static final int SECTION_INDEX_LOPROC = 0xff00;
	public static final int SECTION_INDEX_HIPROC = 0xff1f;
	public static final int SECTION_INDEX_ABS = 0xfff1;
	public static final int SECTION_INDEX_COMMON = 0xfff2;
	public static final int SECTION_INDEX_XINDEX = 0xffff;
	public static final int SECTION_INDEX_LOOS = 0xff20;
	public static final int SECTION_INDEX_HIOS = 0xff3f;
	public static final int SECTION_INDEX_HIRESERVE = 0xffff;
	public static final int SECTION_NB_RESERVED_INDICES = SECTION_INDEX_HIRESERVE
			- SECTION_INDEX_LORESERVE + 1;

	public byte[] getName();

	public int getType();

	public int getVisibility();

	public int getBinding();

	public Address getValue();

	public int getSize();

	public int getSectionIndex();

	@Nullable
	public Section getSection();

	public String getNameStr();
}
