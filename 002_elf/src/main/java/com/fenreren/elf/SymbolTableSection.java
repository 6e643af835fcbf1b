package com.fenreren.elf;

/**
 * A static symbol table in a ELF.
 * 
 * 
 */
public interface SymbolTableSection extends Section {

	/**
	 * Return symbols declared in the static symbol table.
	 * 
	 * @return Symbols kept by the symbol table.
	 */
	public SymbolTableEntry[] getEntries();

	/**
	 * Function to return the string section associated with the symbol table
	 * section.
	 * 
	 * @return the string section attached to the symbol table.
	 */
	public StringSection getStringSection();

}
