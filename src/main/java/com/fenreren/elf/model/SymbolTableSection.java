/*
 * A symbol table section holding its records as SymbolEntry objects, plus a link to the string
 * table that holds their names. setEntries keeps the section size in step with the entry count,
 * using the 32-bit entry size. Equality and hashing compare the entries element by element and the
 * string table by signature, on top of the base Section fields.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.dump.ElfConstants;

import java.util.Arrays;

/**
 * A symbol table section
 */
public class SymbolTableSection extends Section implements com.fenreren.elf.SymbolTableSection {

    /** The content of the section organized as {@link SymbolEntry} */
    public SymbolEntry[] entries;

    /**
     * The string section associated to this symbol table section
     */
    public StringTableSection stringSection;

    public SymbolTableSection(byte[] name, int type, int flags, ElfNumber address, int size, int alignment) {
        super(name, type, flags, address, size, alignment);
    }

    public void setEntries(SymbolEntry[] entries) {
        this.entries = entries;
        // Size is recomputed from the count; with 3 entries it is 3 times the 32-bit entry size.
        // Assigning the field directly skips this update, and a null array throws here.
        this.size = entries.length * ElfConstants.Sizeof32bitsSymbolTableEntry;
    }

    @Override
    public void generateUsing(ElfVisitor visitor) {
        visitor.visitSymbolTableSection(this);
    }

    public SymbolEntry getSymbol(int symbolTableIndex) {
        // Index 0 returns null without reading the array, matching ELF's reserved first symbol
        // slot. Indices outside the array throw.
        if (symbolTableIndex == 0) {
            return null;
        }
        assert entries != null;
        return entries[symbolTableIndex];
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(entries);
        result = prime * result + hashCodeSignatureOrNull(stringSection);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof SymbolTableSection))
            return false;
        SymbolTableSection other = (SymbolTableSection) obj;
        return equalsOrNull(entries, other.entries) &&
        equalsSignatureOrNull(stringSection, other.stringSection);
    }


    //
    // Implementation of com.fenreren.elf.SymbolTableSection
    //

    @Override
    public SymbolTableEntry[] getEntries() {
        assert entries != null;
        // Returns the stored array itself, not a copy, so changes made by callers reach this
        // section.
        return entries;
    }

    @Override
    public StringTableSection getStringSection() {
        assert stringSection != null;
        return stringSection;
    }
}
