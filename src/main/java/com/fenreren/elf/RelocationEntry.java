package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * This interface represents a generic relocation entry. A relocation entry is
 * part of a {@link RelocationSection}. This interface should not be
 * implemented, but only {@link RelocationEntryAddend} should be implemented.
 */
public interface RelocationEntry extends ElfVisitable
{
    /**
     * Return the symbol that refers to the symbol to be relocated.
     * 
     * @return the symbol
     */
    @Nullable
    SymbolTableEntry getSymbol();

    /**
     * Return the type of the entry. The type is platform dependent.
     * 
     * @return the type
     */
    int getType();

    /**
     * Return the offset where to apply relocation.
     * 
     * @return the offset
     */
    int getOffset();
}
