/*
 * Adds an explicit addend to a relocation entry, and takes part in visiting, equality and hashing
 * as its own kind of entry.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfVisitor;

public class RelocationEntryAddend extends RelocationEntry implements com.fenreren.elf.RelocationEntryAddend {
	public int addend;

	public RelocationEntryAddend(int offset, SymbolEntry symbolEntry, int info, int addend) {
		super(offset, symbolEntry, info);
		this.addend = addend;
	}
	
	@Override
	public void generateUsing(ElfVisitor visitor) {
		visitor.visitRelocationEntryAddend(this);
	}

	@Override
	public int getAddend() {
		return addend;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + addend;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals has already checked offset, info and symbol, so the addend is the only
		// extra field compared.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof RelocationEntryAddend))
			return false;
		RelocationEntryAddend other = (RelocationEntryAddend) obj;
		if (addend != other.addend)
			return false;
		return true;
	}
}
