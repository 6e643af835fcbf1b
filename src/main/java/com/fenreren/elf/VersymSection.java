package com.fenreren.elf;

/**
 * This interface represents a section of type version symbol. The data of a
 * version symbol section is returned as raw bytes by {@link #getData()}.
 */
public interface VersymSection extends Section
{
    /**
     * Return the symbol table section that contain the symbols attached to
     * entries of this section. This section may be needed.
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
