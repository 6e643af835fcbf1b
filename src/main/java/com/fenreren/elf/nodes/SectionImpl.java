package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.Segment;

import ej.annotation.Nullable;

import java.util.Arrays;

/**
 * Base of all section nodes. Equality and hashing cover the header fields, plus group, linked
 * section and segment compared by signature.
 */
public abstract class SectionImpl extends ElfLinkerNode implements Section {

	/**
	 * Section name.
	 */
	public byte[] name;

	/**
	 * Section type.
	 */
	public int type;

	/**
	 * Section flags.
	 */
	public int flags;

	/**
	 * Section virtual address at execution.
	 */
	public ElfNumber address;

	/**
	 * Section size.
	 */
	public int size;

	/**
	 * Section alignment.
	 */
	public int alignment;

	/**
	 * Segment that contains this section
	 */
	public @Nullable SegmentImpl segment;

	/**
	 * Offset from the segment.
	 */
	public int offsetFromLoadSegment;
	
	/**
	 * Group section.
	 */
	public @Nullable GroupSectionImpl group;

	/*
	 * Linked section (for example the string table associated with a symbol table).
	 */
	public @Nullable SectionImpl linkedSection;

	/**
	 * Generation ID.
	 */
	public int generationId = -1;

	/**
	 * Segment, group, linked section and offsetFromLoadSegment start unset, and generationId
	 * starts at -1.
	 */
	public SectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment) {
		this.name = name;
		this.type = type;
		this.flags = flags;
		this.address = address;
		this.size = size;
		this.alignment = alignment;
	}

	@Override
	public byte[] getName() {
		return this.name;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public ElfNumber getAddress() {
		return this.address;
	}

	@Override
	public int getAlignment() {
		return this.alignment;
	}

	@Override
	public int getFlags() {
		return this.flags;
	}

	@Override
	public @Nullable GroupSection getGroupSection() {
		return this.group;
	}

	@Override
	public @Nullable Segment getLoadSegment() {
		return this.segment;
	}

	@Override
	public int getSize() {
		return this.size;
	}

	@Override
	public abstract void generateUsing(ElfVisitor gen);

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		// Accepts any SectionImpl, so sections of different subclasses with the same header are
		// equal here; subclasses add their own type check after calling this.
		if ( !(obj instanceof SectionImpl))
			return false;
		SectionImpl other = (SectionImpl) obj;
		return equalsSignature(other);
	}

	/**
	 * Similar to {@link #equals(Object)} except that some fields are discarded.
	 *
	 * @param other other section.
	 * @return <code>true</code> if both contains the same data. <code>false</code> otherwise.
	 */
	public boolean equalsSignature(SectionImpl other) {
		// Leaves out subclass content such as data or entries, and generationId. Linked sections
		// are compared by signature, so comparison never descends into their contents.
		return equalsOrNull(address, other.address) && alignment == other.alignment
				&& flags == other.flags && equalsSignatureOrNull(group, other.group)
				&& equalsSignatureOrNull(linkedSection, other.linkedSection) && Arrays.equals(name, other.name)
				&& offsetFromLoadSegment == other.offsetFromLoadSegment
				&& SegmentImpl.equalsSignatureOrNull(segment, other.segment) && size == other.size
				&& type == other.type;
	}

	/**
	 * Both null gives true; exactly one null gives false.
	 */
	public static boolean equalsSignatureOrNull(SectionImpl s1, SectionImpl s2) {
		return s1 == s2 || s1 != null && s2 != null && s1.equalsSignature(s2);
	}

	public static int hashCodeSignatureOrNull(SectionImpl s) {
		return s == null ? 0 : s.hashCodeSignature();
	}

	@Override
	public int hashCode() {
		return hashCodeSignature();
	}

	/**
	 * Similar to {@link #hashCode()} except that some fields are discarded.
	 *
	 * @return the hashcode of this section
	 */
	public int hashCodeSignature() {
		final int prime = 31;
		int result = 1;
		// A null address is hashed as 0.
		result = prime * result + (this.address == null ? 0 : this.address.hashCode());
		result = prime * result + this.alignment;
		result = prime * result + this.flags;
		result = prime * result + hashCodeSignatureOrNull(this.group);
		result = prime * result + hashCodeSignatureOrNull(this.linkedSection);
		result = prime * result + Arrays.hashCode(this.name);
		result = prime * result + this.offsetFromLoadSegment;
		result = prime * result + SegmentImpl.hashCodeSignatureOrNull(this.segment);
		result = prime * result + this.size;
		result = prime * result + this.type;
		return result;
	}

	@Override
	public SectionImpl clone() {
		// Only the group is copied here; other references stay as super.clone left them.
		SectionImpl s = (SectionImpl) super.clone();
		GroupSectionImpl group = s.group;
		if (group != null) {
			s.group = (GroupSectionImpl) group.clone();
		}
		return s;
	}

	@Override
	public int getOffsetFromLoadSegment() {
		return this.offsetFromLoadSegment;
	}

	@Override
	public @Nullable SectionImpl getLinkedSection() {
		return this.linkedSection;
	}

}
