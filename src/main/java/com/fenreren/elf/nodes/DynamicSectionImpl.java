/*
 * Models a dynamic-linking section as a section that holds a raw byte payload and a string section
 * reference, which is set after construction. It dispatches to visitDynamicSection. Equality and
 * hashing extend SectionImpl's own: the payload is compared byte by byte, and the string section
 * only through the inherited signature helpers.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.DynamicSection;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.StringSection;

import ej.annotation.Nullable;

import java.util.Arrays;

public class DynamicSectionImpl extends SectionImpl implements DynamicSection {

	// mutable: interface
	public byte[] data;

	// mutable: linker
	@Nullable
	public StringSectionImpl stringSection;

	public DynamicSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.data = data;
	}

	@Override
	public byte[] getData() {
		// The stored array itself is returned, not a copy, so writes through it change this
		// section and its hash code.
		return this.data;
	}

	@Override
	public StringSection getStringSection() {
		StringSection stringSection = this.stringSection;
		// The string section stays null until it is assigned later; with assertions enabled,
		// calling this earlier throws AssertionError, and without them null is returned.
		assert stringSection != null;
		return stringSection;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitDynamicSection(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(this.data);
		// The string section goes through the signature helper, not its full hashCode, so the hash
		// matches the signature comparison used in equals.
		result = prime * result + hashCodeSignatureOrNull(this.stringSection);
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DynamicSectionImpl))
			return false;

		DynamicSectionImpl other = (DynamicSectionImpl) obj;
		if (!equalsOrNull(this.data, other.data))
			return false;

		if (!equalsSignatureOrNull(this.stringSection, other.stringSection))
			return false;

		return true;
	}
}
