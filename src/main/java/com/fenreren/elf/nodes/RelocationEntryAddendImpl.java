/*
 * Adds an explicit addend to a relocation entry. Visiting dispatches to the visitor's
 * addend-specific method. Equality and hashing extend the parent's with the addend, so two entries
 * that differ only in addend are unequal.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.RelocationEntryAddend;

import ej.annotation.Nullable;

/**
 * Relocation entry with an explicit addend (element of a <code>SHT_RELA</code> section).
 */
public class RelocationEntryAddendImpl extends RelocationEntryImpl implements RelocationEntryAddend {

	// mutable
	public int addend;

	/**
	 * The symbol may be null, as the annotation allows; it is passed to the parent unchanged.
	 */
	public RelocationEntryAddendImpl(int offset, @Nullable SymbolTableEntryImpl symbol, int info, int addend) {
		super(offset, symbol, info);
		this.addend = addend;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitRelocationEntryAddend(this);
	}

	@Override
	public int getAddend() {
		return this.addend;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + this.addend;
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Guards the cast below, so an object of another class yields false instead of a
		// ClassCastException.
		if (!(obj instanceof RelocationEntryAddendImpl))
			return false;

		RelocationEntryAddendImpl other = (RelocationEntryAddendImpl) obj;
		return this.addend == other.addend;
	}
}
