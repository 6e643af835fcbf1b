package com.fenreren.elf;

/**
 * Version symbol table.
 * 
 * 
 */
public interface VersymSection extends Section {
	public SymbolTableSection getSymbolTableSection();

	public byte[] getData();

}
