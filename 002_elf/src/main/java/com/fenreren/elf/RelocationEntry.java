package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * A relocation entry without explicit addend
 * 
 * 
 */
public interface RelocationEntry extends Node {

	/**
	 * Returns the symbol this entry targets.
	 * 
	 * @return The symbol that will be used for any relocation computation.
	 */
	@Nullable
	public SymbolTableEntry getSymbol();

	/**
	 * Return relocation code attached to this relocation entry.
	 * 
	 * @return the relocation code
	 */
	public int getType();

	/**
	 * Returns the offset that should be patched to relocate the symbol.
	 * 
	 * @return the offset used to relocate the symbol referenced by this entry
	 */
	public int getOffset();

}
