/*
 * Holds a section's raw bytes plus an optional entry size, and dispatches to the visitor's
 * matching method. Equality and hashing add both the bytes and the entry size to the inherited
 * signature.
 */
package com.fenreren.elf.model;

import java.util.Arrays;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;

public class ProgBitsSection extends Section implements com.fenreren.elf.ProgBitsSection {
	/** Optional: aligned entry size. */
	public int entrySize;
	public byte[] data;

	public ProgBitsSection(byte[] name, int type, int flags, ElfNumber address,
			int size, int alignment, int entrySize, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.entrySize = entrySize;
		this.data = data;
	}
	
	@Override
	public void generateUsing(ElfVisitor visitor) { visitor.visitProgBitsSection(this); }
	
	/** Effective size of the data.
	 * <p>Warnings: size can be different from the section header information.
	 */
	public int size() { return data.length; }

	@Override
	public byte[] getData() {
		return data;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Bytes are hashed element by element, so two sections with equal content hash alike even
		// when they hold distinct arrays.
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + entrySize;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ProgBitsSection))
			return false;
		ProgBitsSection other = (ProgBitsSection) obj;
		// super.equals already compared the header size field, which can differ from data.length;
		// here the bytes themselves are compared one by one.
		if (!equalsOrNull(this.data,other.data))
			return false;
		if (this.entrySize != other.entrySize)
			return false;
		return true;
	}

	@Override
	public int getEntrySize() {
		return entrySize;
	}
}
