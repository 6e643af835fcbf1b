package com.fenreren.elf;

public interface GroupSection extends Section {
	public static final int COMDAT = 1;

	/**
	 * Return the symbol name of the section. This name is exported and the
	 * duplicated section are removed if another module provide one.
	 * 
	 * @return The symbol entry describing the group section.
	 */
	public SymbolTableEntry getSignatureSymbol();

	public SymbolTableSection getSymbolTableSection();

	/**
	 * Return the list of section which belong to the group section.
	 * 
	 * @return The list of section handle by the group section.
	 */
	public Section[] getSections();

}
