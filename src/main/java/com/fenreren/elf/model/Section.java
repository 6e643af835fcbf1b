/*
 * Base for every section kind: header values, links to a segment, a group and a linked section,
 * and signature-based equality and hashing. The signature covers the header fields and the links,
 * where linked sections and the segment are compared by their own signatures rather than content,
 * and generationId is ignored. Subclasses call super.equals and super.hashCode and then add their
 * own content. Segment's signature leaves out its sections, so comparing a section's segment does
 * not reach back into that segment's sections.
 */
package com.fenreren.elf.model;

import java.util.Arrays;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;

public abstract class Section extends ElfObject implements com.fenreren.elf.Section {
	/** Name of the section */
	public byte[] name;
	public int type;
	public int flags;
	/** Effective address once in memory */
	public ElfNumber address;
	public int size;
	public int alignment;
	/** See {@link com.fenreren.elf.Section#getLoadSegment()} */
	public Segment segment;
	/** See {@link com.fenreren.elf.Section#getOffsetFromLoadSegment()} */
	public int offsetFromLoadSegment;
	/** See {@link com.fenreren.elf.Section#getGroupSection()} */
	public GroupSection group;
	/** See {@link com.fenreren.elf.Section#getLinkedSection()} */
	public Section linkedSection;
	/** Internal identifier, -1 when not set. */
	public int generationId = -1;
	
	/**
	 * Only header values are set; segment, group and linked section stay null,
	 * offsetFromLoadSegment stays zero and generationId stays -1.
	 */
	public Section(byte[] name, int type, int flags, ElfNumber address, int size, int alignment) {
		this.name = name;
		this.type = type;
		this.flags = flags;
		this.address = address;
		this.size = size;
		this.alignment = alignment;
	}
	
	@Override
	public byte[] getName() { return name; }
	
	@Override
	public int getType() { return type; }
	
	@Override
	public ElfNumber getAddress() { return address; }
	
	@Override
	public int getAlignment() { return alignment; }
	
	@Override
	public int getFlags() { return flags; }
	
	@Override
	public com.fenreren.elf.GroupSection getGroupSection() { return group; }
	
	@Override
	public com.fenreren.elf.Segment getLoadSegment() { return segment; }
	
	@Override
	public int getSize() { return size; }
	
	@Override
	public abstract void generateUsing(ElfVisitor visitor);

	/** Equality including only the signature part. ELF manipulation alter the content
	 * of an elf but requires often that the comparison uses the signature rather than the content itself. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Section))
			return false;
		Section other = (Section) obj;
		return equalsSignature(other);
	}
	
	public boolean equalsSignature(Section other) {
		if (!equalsOrNull(this.address,other.address))
			return false;
		if (this.alignment != other.alignment)
			return false;
		if (this.flags != other.flags)
			return false;
		// Group and linked section are compared by signature only, so a group's member list or a
		// section's data does not count.
		if (!equalsSignatureOrNull(this.group,other.group))
			return false;
		if (!equalsSignatureOrNull(this.linkedSection,other.linkedSection))
			return false;
		if (!Arrays.equals(this.name, other.name))
			return false;
		if (this.offsetFromLoadSegment != other.offsetFromLoadSegment)
			return false;
		// Segment's signature excludes its sections, which keeps this comparison from recursing
		// back through them.
		if (!Segment.equalsSignatureOrNull(this.segment,other.segment))
			return false;
		if (this.size != other.size)
			return false;
		if (this.type != other.type)
			return false;
		return true;
	}
	
	public static boolean equalsSignatureOrNull(Section sec1, Section sec2) {
		if (sec1 == sec2)
			return true;
		// One side null and the other not gives false; two nulls were already caught by the
		// identity check above.
		if (sec1 == null || sec2 == null)
			return false;
		return sec1.equalsSignature(sec2); 
	}
	
	/** Similar to {@link ElfObject#equalsOrNull(Object, Object)} for avoiding to include
	 * the content of the other object. */
	public static int hashCodeSignatureOrNull(Section sec) {
		return sec == null ? 0 : sec.hashCodeSignature();
	}
	
	/**
	 * Hash equals the signature hash, matching equals above; subclasses start from this value and
	 * add their content.
	 */
	@Override
	public int hashCode() { return hashCodeSignature(); }
	
	public int hashCodeSignature() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((address == null) ? 0 : address.hashCode());
		result = prime * result + alignment;
		result = prime * result + flags;
		result = prime * result + hashCodeSignatureOrNull(group);
		result = prime * result + hashCodeSignatureOrNull(linkedSection);
		result = prime * result + Arrays.hashCode(name);
		result = prime * result + offsetFromLoadSegment;
		result = prime * result + Segment.hashCodeSignatureOrNull(segment);
		result = prime * result + size;
		result = prime * result + type;
		return result;
	}
	
	@Override
	public Section clone() {
		Section clone = (Section) super.clone();
		// Only the group is copied; the segment, linked section and name array stay shared with
		// the original.
		if (clone.group != null)
			clone.group = (GroupSection) clone.group.clone();
		return clone;
	}
	
	@Override
	public int getOffsetFromLoadSegment() { return offsetFromLoadSegment; }
	
	@Override
	public Section getLinkedSection() {
		return linkedSection;
	}
}
