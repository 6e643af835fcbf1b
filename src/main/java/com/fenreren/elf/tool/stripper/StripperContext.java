package com.fenreren.elf.tool.stripper;

import com.shared.symbols.SymbolMapper;

/**
 * Stripper context object
 */
public interface StripperContext {

	/**
	 * Get symbol table for symbol re-/creation
	 */
	public SymbolMapper getSymbolTable();

	/** Query if caller has to keep the symbol */
	public boolean keepSymbol(byte[] symbolName);

	/** Query if caller has to keep the section */
	boolean keepSection(byte[] sectionName);
	
}
