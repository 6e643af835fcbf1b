/*
 * Holds a symbol table section: an array of symbol entries plus the string section that stores
 * their names. setEntries keeps the inherited size in step with the entry count, and getSymbol
 * maps an index to an entry, with index 0 giving null. Equality and hashing extend the section
 * signature with the entries and the string section's signature.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.SymbolTableSection;

import ej.annotation.Nullable;

import java.util.Arrays;

public class SymbolTableSectionImpl extends SectionImpl implements SymbolTableSection {

	/**
	 * Symbols list.
	 */
	public @Nullable SymbolTableEntryImpl[] entries;
	/**
	 * Section containing the names of the symbols.
	 */
	public @Nullable StringSectionImpl stringSection;

	/**
	 * Constructor.
	 * 
	 * see {@link SectionImpl#SectionImpl(byte[], int, int, ElfNumber, int, int)}.
	 */
	public SymbolTableSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment) {
		super(name, type, flags, address, size, alignment);
	}

	public void setEntries(SymbolTableEntryImpl[] entries) {
		this.entries = entries;
		// Size is derived here: for example, 10 entries give 10 times the 32-bit entry size.
		// Assigning the public entries field directly leaves size unchanged.
		this.size = entries.length * com.fenreren.elf.support.ElfConstants.Sizeof32bitsSymbolTableEntry;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitSymbolTableSection(this);
	}

	/**
	 * @param i
	 *            A non-zero index.
	 * @return The symbol at the given index or <code>null</code> if the index is 0.
	 */
	public @Nullable SymbolTableEntryImpl getSymbol(int i) {
		// Index 0 returns null without reading the array; any other index goes straight to the
		// array, so one past the end throws.
		if (i == 0) {
			return null;
		}
		SymbolTableEntryImpl[] entries = this.entries;
		assert entries != null;
		return entries[i];
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null array hashes to 0; otherwise each entry's hashCode folds in its target section's
		// signature.
		result = prime * result + Arrays.hashCode(this.entries);
		result = prime * result + SectionImpl.hashCodeSignatureOrNull(this.stringSection);
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if ( !super.equals(obj))
			return false;
		if ( !(obj instanceof SymbolTableSectionImpl))
			return false;
		SymbolTableSectionImpl other = (SymbolTableSectionImpl) obj;
		return equalsOrNull(this.entries, other.entries)
				&& SectionImpl.equalsSignatureOrNull(this.stringSection, other.stringSection);
	}

	@Override
	public SymbolTableEntry[] getEntries() {
		SymbolTableEntryImpl[] entries = this.entries;
		assert entries != null;
		return entries;
	}

	@Override
	public StringSectionImpl getStringSection() {
		StringSectionImpl stringSection = this.stringSection;
		assert stringSection != null;
		return stringSection;
	}

}
