package com.fenreren.elf;

/**
 * This interface represents an object which may contain ELF specific data and
 * which can be visited with {@link ElfVisitor} objects.
 */
public interface ElfVisitable
{
    /**
     * Accept a visitor.
     */
    void generateUsing(ElfVisitor visitor);
}
