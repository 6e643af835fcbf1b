/*
 * Represents a section of raw program bytes with an entry size; both are public and mutable. It
 * dispatches to visitProgBitsSection and adds the byte contents and entry size to the section's
 * equality and hashing.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.ProgBitsSection;

import ej.annotation.Nullable;

import java.util.Arrays;

public class ProgBitsSectionImpl extends SectionImpl implements ProgBitsSection {

	// mutable
	public byte[] data;

	// mutable
	public int entrySize;

	public ProgBitsSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment, int entrySize, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.entrySize = entrySize;
		this.data = data;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitProgBitsSection(this);
	}

	/**
	 * Reports the current payload length, not the size argument passed to the constructor, so the
	 * two can differ once data is replaced.
	 */
	public int size() {
		return this.data.length;
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Hashes the array contents, matching the byte-by-byte comparison in equals, so equal
		// payloads give equal hashes.
		result = prime * result + Arrays.hashCode(this.data);
		result = prime * result + this.entrySize;
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ProgBitsSectionImpl))
			return false;

		ProgBitsSectionImpl other = (ProgBitsSectionImpl) obj;
		return equalsOrNull(this.data, other.data) && (this.entrySize == other.entrySize);
	}

	@Override
	public int getEntrySize() {
		return this.entrySize;
	}
}
