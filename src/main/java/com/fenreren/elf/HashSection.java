package com.fenreren.elf;

/**
 * This interface represents a hash section.
 */
public interface HashSection extends Section
{
    /**
     * Return the symbol table section that contain the symbols attached to
     * entries of this section.
     * 
     * @return the symbol table section
     */
    SymbolTableSection getSymbolTableSection();

    /**
     * Return the data contained by the section.
     * 
     * @return the data
     */
    byte[] getData();
}
