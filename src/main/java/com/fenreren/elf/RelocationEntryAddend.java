package com.fenreren.elf;

/**
 * This interface represents a relocation entry with addend. A relocation entry
 * is part of a {@link RelocationSection}.
 */
public interface RelocationEntryAddend extends RelocationEntry
{
    /**
     * Return the value to addend to the relocation entry.
     * 
     * @return the addend
     */
    int getAddend();
}
