package com.fenreren.elf;

/**
 * A Hash symbol table
 * 
 * 
 */
public interface HashSection extends Section {

	/**
	 * Returns the symbol table attached to the hash section.
	 * 
	 * @return the symbol table
	 */
	public SymbolTableSection getSymbolTableSection();

	/**
	 * Returns the raw data of this hash section.
	 * 
	 * @return byte[] representation of the data.
	 */
	public byte[] getData();

}
