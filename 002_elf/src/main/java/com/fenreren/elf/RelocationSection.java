package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * The relocation section provides methods to retrieve the section that is
 * target by these relocation and the symbol table associated to this section.
 * 
 * 
 */
public interface RelocationSection extends Section {

	/**
	 * Gives the relocation entry that are embedded by this relocation section.
	 * 
	 * @return the relocation entry embedded.
	 */
	public RelocationEntry[] getEntries();

	/**
	 * Return the section that is referenced by all relocations embedded into
	 * this relocation section.
	 * 
	 * @return target section or null if and only if there is no target section.
	 */
	@Nullable
	public Section getSection();

	/**
	 * Return the symbol table section associated to the relocation section.
	 * 
	 * @return symbol table section used by this relocation section. Could be
	 *         null.
	 */
	@Nullable
	public SymbolTableSection getSymbolTableSection();

}
