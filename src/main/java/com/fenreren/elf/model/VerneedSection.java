/*
 * Keeps the version-requirement section's raw bytes, its dependency count and the string table its
 * names point into. The string table link is assigned after construction, and its getter asserts
 * that it has been set. Equality combines the base Section fields, the byte content, the count and
 * the string table's signature.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.StringSection;

import java.util.Arrays;

/**
 * Also known as <code>SHT_GNU_VERNEED</code>
 */
public class VerneedSection extends Section implements com.fenreren.elf.VerneedSection {

    /**
     * The data section to store string values
     */
    public StringTableSection stringSection;

    /**
     * The dependency count given at construction; getNbVersionDependencies returns it, and
     * equality and hashing include it.
     */
    public int nbVersionDependencies;

    public byte[] data;

    public VerneedSection(byte[] name, int type, int flags, ElfNumber address, int size, int alignment,
            int nbVersionDependencies, byte[] data) {
        super(name, type, flags, address, size, alignment);
        this.nbVersionDependencies = nbVersionDependencies;
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getNbVersionDependencies() {
        return nbVersionDependencies;
    }

    @Override
    public StringSection getStringSection() {
        // When assertions are disabled, an unset link is returned as null.
        assert stringSection != null;
        return stringSection;
    }

    @Override
    public void generateUsing(ElfVisitor visitor) {
        visitor.visitVerneedSection(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(data);
        result = prime * result + nbVersionDependencies;
        result = prime * result + hashCodeSignatureOrNull(stringSection);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof VerneedSection))
            return false;
        VerneedSection other = (VerneedSection) obj;
        return equalsOrNull(data, other.data) &&
        (nbVersionDependencies == other.nbVersionDependencies) &&
        StringTableSection.equalsSignatureOrNull(stringSection, other.stringSection);
    }
}
