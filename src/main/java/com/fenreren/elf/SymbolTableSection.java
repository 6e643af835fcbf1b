package com.fenreren.elf;

/**
 * This interface represents a section of type symbol table. A symbol table
 * section contains a raw array of {@link SymbolTableEntry} objects.
 */
public interface SymbolTableSection extends Section
{
    /**
     * Return the symbols included in this section.
     * 
     * @return the symbol table entries
     */
    SymbolTableEntry[] getEntries();

    /**
     * Return the string section that contain the names of symbol attached to
     * entries of this section.
     * 
     * @return the string section
     */
    StringSection getStringSection();
}
