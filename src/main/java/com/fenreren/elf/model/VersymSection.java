/*
 * Wraps the version-symbol section's raw bytes, which are final and set only by the constructor,
 * and links the section to its symbol table. The link is assigned after construction and checked
 * by an assertion in its getter. Equality adds the byte content and the symbol table's signature
 * to the base Section comparison.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;

import java.util.Arrays;

/**
 * Also known as <code>SHT_GNU_VERSYM</code>
 */
public class VersymSection extends Section implements com.fenreren.elf.VersymSection {

    public SymbolTableSection symbolTableSection;

    private final byte[] data;

    public VersymSection(byte[] name, int type, int flags, ElfNumber address, int size, int alignment, byte[] data) {
        super(name, type, flags, address, size, alignment);
        this.data = data;
    }

    @Override
    public byte[] getData() {
        // Returns the internal array itself. The final modifier only fixes the reference, so
        // changes made to the contents show here.
        return data; 
    }

    @Override
    public com.fenreren.elf.SymbolTableSection getSymbolTableSection() {
        assert symbolTableSection != null;
        return symbolTableSection;
    }

    @Override
    public void generateUsing(ElfVisitor visitor) {
        visitor.visitVersymSection(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(data);
        result = prime * result + hashCodeSignatureOrNull(symbolTableSection);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof VersymSection))
            return false;
        VersymSection other = (VersymSection) obj;
        return equalsOrNull(data, other.data) &&
        equalsSignatureOrNull(symbolTableSection, other.symbolTableSection);
    }
}
