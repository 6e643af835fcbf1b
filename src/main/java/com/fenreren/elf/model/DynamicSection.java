/*
 * Holds a dynamic section's raw bytes and the string table it refers to, and hands itself to a
 * visitor's matching method. Equality and hashing add the bytes to the inherited section
 * signature, but compare the string table only by its signature, never by its content.
 */
package com.fenreren.elf.model;

import java.util.Arrays;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.StringSection;

public class DynamicSection extends Section implements com.fenreren.elf.DynamicSection {
	/**
	 * Raw bytes; getData returns this same array, so writes through it change the section.
	 */
	public byte[] data;

	/** See DynamicSection#getStringSection() */
	public StringTableSection stringSection;
	
	public DynamicSection(byte[] name, int type, int flags, ElfNumber address,
			int size, int alignment, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public StringSection getStringSection() {
		// The constructor leaves stringSection null, so it must be assigned before this call; the
		// check only runs with assertions enabled.
		assert stringSection != null;
		return stringSection;
	}
	
	@Override
	public void generateUsing(ElfVisitor visitor) { visitor.visitDynamicSection(this); }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(data);
		// Signature hash keeps the string table's content out of this hash, matching the signature
		// comparison in equals.
		result = prime * result + hashCodeSignatureOrNull(stringSection);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DynamicSection))
			return false;
		DynamicSection other = (DynamicSection) obj;
		if (!equalsOrNull(this.data,other.data))
			return false;
		if (!equalsSignatureOrNull(this.stringSection,other.stringSection))
			return false;
		return true;
	}
}
