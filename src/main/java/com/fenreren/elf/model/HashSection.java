/*
 * Holds a hash section's raw bytes and the symbol table it is linked to, and hands itself to a
 * visitor. Equality and hashing extend the inherited signature with the bytes and the symbol
 * table.
 */
package com.fenreren.elf.model;

import java.util.Arrays;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;

public class HashSection extends Section implements com.fenreren.elf.HashSection {
	public byte[] data;
	/** Linked to a section containing {@link com.fenreren.elf.SymbolTableEntry}.
	 * See {@link com.fenreren.elf.model.HashSection#getSymbolTableSection()}.
	 */
	public SymbolTableSection symbolTableSection;

	public HashSection(byte[] name, int type, int flags, ElfNumber address,
			int size, int alignment, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public com.fenreren.elf.SymbolTableSection getSymbolTableSection() {
		assert symbolTableSection != null;
		// symbolTableSection is not set by the constructor; assign it first, since this check only
		// runs with assertions enabled.
		return symbolTableSection;
	}
	
	@Override
	public void generateUsing(ElfVisitor visitor) {
		visitor.visitHashSection(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(data);
		result = prime * result
				+ ((symbolTableSection == null) ? 0 : symbolTableSection.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof HashSection))
			return false;
		HashSection other = (HashSection) obj;
		if (!equalsOrNull(this.data,other.data))
			return false;
		if (!equalsOrNull(this.symbolTableSection,other.symbolTableSection))
			return false;
		return true;
	}

}
