/*
 * Holds a hash section as a raw byte payload linked to a symbol table section that is assigned
 * later. It dispatches to visitHashSection. Equality extends the section's own with a byte-by-byte
 * comparison of the payload and the symbol table section's full equals.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.HashSection;
import com.fenreren.elf.SymbolTableSection;

import ej.annotation.Nullable;

import java.util.Arrays;

public class HashSectionImpl extends SectionImpl implements HashSection {

	// mutable: interface
	public byte[] data;

	// mutable: linker
	@Nullable
	public SymbolTableSectionImpl symbolTableSection;

	public HashSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.data = data;
	}

	@Override
	public byte[] getData() {
		// The stored array is returned directly, not copied.
		return this.data;
	}

	@Override
	public SymbolTableSection getSymbolTableSection() {
		SymbolTableSectionImpl symbolTableSection = this.symbolTableSection;
		// The symbol table is null until it is assigned; the assertion catches a read made before
		// that when assertions are enabled.
		assert symbolTableSection != null;
		return symbolTableSection;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitHashSection(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(this.data);
		result = prime * result + ((this.symbolTableSection == null) ? 0 : this.symbolTableSection.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof HashSectionImpl))
			return false;

		HashSectionImpl other = (HashSectionImpl) obj;
		return equalsOrNull(this.data, other.data) && equalsOrNull(this.symbolTableSection, other.symbolTableSection);
	}
}
