package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * This interface represents a section that handle relocation entries.
 * 
 * <br>
 * Normally, the section type of this interface is {@link Section#TYPE_REL}, but
 * the type {@link Section#TYPE_RELA} implies the use of addends.
 */
public interface RelocationSection extends Section
{
    /**
     * Return the relocation entries listed in this section.
     * 
     * @return the relocation entries
     */
    RelocationEntry[] getEntries();

    /**
     * Return the section affected by the relocation entries .
     * 
     * @return the section affected
     */
    @Nullable
    Section getSection();

    /**
     * Return the symbol table needed to get the symbols to be relocated.
     * 
     * @return the symbol table
     */
    @Nullable
    SymbolTableSection getSymbolTableSection();
}
