/*
 * Holds a symbol-version section as raw bytes, linked to the symbol table it describes. The bytes
 * are fixed at construction, while the symbol table link is a public field set afterwards. Hashing
 * and equality extend the section signature with the bytes and that table's signature.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.SymbolTableSection;
import com.fenreren.elf.VersymSection;

import ej.annotation.Nullable;

import java.util.Arrays;

public class VersymSectionImpl extends SectionImpl implements VersymSection {

	private final byte[] data;
	public @Nullable SymbolTableSectionImpl symbolTableSection;

	public VersymSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	@Override
	public SymbolTableSection getSymbolTableSection() {
		SymbolTableSectionImpl symbolTableSection = this.symbolTableSection;
		// This check fails only when assertions are enabled; otherwise a link that was never set
		// comes back as null.
		assert symbolTableSection != null;
		return symbolTableSection;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitVersymSection(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(this.data);
		// Only the linked table's section signature is mixed in, not its entries or string
		// section.
		result = prime * result + SectionImpl.hashCodeSignatureOrNull(this.symbolTableSection);
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if ( !super.equals(obj))
			return false;
		if ( !(obj instanceof VersymSectionImpl))
			return false;
		VersymSectionImpl other = (VersymSectionImpl) obj;
		return equalsOrNull(this.data, other.data)
				&& SectionImpl.equalsSignatureOrNull(this.symbolTableSection, other.symbolTableSection);
	}

}
