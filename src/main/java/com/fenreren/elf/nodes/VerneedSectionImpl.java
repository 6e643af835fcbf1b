/*
 * Holds a version-dependency section as raw bytes, together with the count of dependencies it
 * records and a link to the string section holding their names. Hashing and equality extend the
 * inherited section signature with the bytes, the count and the string section's signature. The
 * section dispatches itself to the visitor's verneed method.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.VerneedSection;

import ej.annotation.Nullable;

import java.util.Arrays;

public class VerneedSectionImpl extends SectionImpl implements VerneedSection {

	public @Nullable StringSectionImpl stringSection;
	public byte[] data;
	/**
	 * Taken from the constructor as given and not checked against data.
	 */
	public int nbVersionDependencies;

	public VerneedSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment,
			int nbVersionDependencies, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.nbVersionDependencies = nbVersionDependencies;
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	@Override
	public int getNbVersionDependencies() {
		return this.nbVersionDependencies;
	}

	@Override
	public StringSection getStringSection() {
		StringSectionImpl stringSection = this.stringSection;
		// The link is nullable until it is assigned. Reading it earlier fails this assertion when
		// assertions are enabled, and otherwise returns null despite the non-null return type.
		assert stringSection != null;
		return stringSection;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitVerneedSection(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(this.data);
		result = prime * result + this.nbVersionDependencies;
		result = prime * result + SectionImpl.hashCodeSignatureOrNull(this.stringSection);
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if ( !super.equals(obj))
			return false;
		if ( !(obj instanceof VerneedSectionImpl))
			return false;
		VerneedSectionImpl other = (VerneedSectionImpl) obj;
		return equalsOrNull(this.data, other.data) && this.nbVersionDependencies == other.nbVersionDependencies
				&& StringSectionImpl.equalsSignatureOrNull(this.stringSection, other.stringSection);
	}

}
