package com.fenreren.elf;

/**
 * This interface represent a group section. It contains sections.
 */
public interface GroupSection extends Section
{
    /**
     * Flag of a group section that indicates that discarding section(s) of this
     * group section can lead to unexpected behavior.
     */
    int COMDAT = 0x00000001;

    /**
     * Return the signature of the group. The signature is a symbol of the
     * {@link SymbolTableSection} returned by {@link #getSymbolTableSection()}.
     * 
     * @return the signature
     */
    SymbolTableEntry getSignatureSymbol();

    /**
     * Return the table to which the signature, accessed through
     * {@link #getSignatureSymbol()}, belongs to.
     * 
     * @return the symbol table
     */
    SymbolTableSection getSymbolTableSection();

    /**
     * Return the array of the sections contained by the group.
     * 
     * @return the sections contained
     */
    Section[] getSections();
}
