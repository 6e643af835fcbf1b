/*
 * Models a program segment: its header values and the sections it contains. Two levels of
 * comparison exist: the signature covers header fields only, while equals and hashCode also walk
 * the sections in order using each section's signature. Keeping sections out of the signature lets
 * Section include its segment's signature without comparing back into sections. The offset field
 * and generationId play no part in either comparison.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;

public class Segment extends ElfObject implements com.fenreren.elf.Segment {
	public int type;
	public ElfNumber virtualAddress;
	public ElfNumber physicalAddress;
	public int fileSize;
	public int memorySize;
	public int flags;
	public int alignment;
	public int offset;
	public Section[] sections;
	/** Internal field only. Identify a program header with a unique number. */
	public int generationId = -1;
	
	/**
	 * offset is not a constructor argument and stays 0 until assigned; the sections array is
	 * stored as given, not copied.
	 */
	public Segment(
			int type,
			ElfNumber virtualAddress,
			ElfNumber physicalAddress,
			int fileSize,
			int memorySize,
			int flags,
			int alignment,
			Section[] sections
			) {
		this.type = type;
		this.virtualAddress = virtualAddress;
		this.physicalAddress = physicalAddress;
		this.fileSize = fileSize;
		this.memorySize = memorySize;
		this.flags = flags;
		this.alignment = alignment;
		this.sections = sections;
	}
	
	public static boolean equalsSignatureOrNull(Segment seg1, Segment seg2) {
		if (seg1 == seg2)
			return true;
		// One null and one non-null gives false; two nulls were already caught by the identity
		// check above.
		if (seg1 == null || seg2 == null)
			return false;
		return seg1.equalsSignature(seg2);
	}
	
	public static int hashCodeSignatureOrNull(Segment segment) {
		return segment == null ? 0 : segment.hashCodeSignature();
	}
	
	public boolean equalsSignature(Segment obj) {
		if (this.alignment != obj.alignment)
			return false;
		if (this.fileSize != obj.fileSize)
			return false;
		if (this.flags != obj.flags)
			return false;
		if (this.memorySize != obj.memorySize)
			return false;
		if (!equalsOrNull(this.physicalAddress,obj.physicalAddress))
			return false;
		if (this.type != obj.type)
			return false;
		if (!equalsOrNull(this.virtualAddress,obj.virtualAddress))
			return false;
		// no sections, see Segment#equals(Object)
		return true;
	}
	
	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = hashCodeSignature();
		// Each section adds its signature hash in order, so the same sections in another order
		// usually give a different hash.
		for(Section section : sections) { result = prime*result + section.hashCodeSignature(); }
		return result;
	}
	
	public int hashCodeSignature() {
		final int prime = 31;
		int result = 1;
		result = prime * result + alignment;
		result = prime * result + fileSize;
		result = prime * result + flags;
		result = prime * result + memorySize;
		result = prime * result
				+ ((physicalAddress == null) ? 0 : physicalAddress.hashCode());
		result = prime * result + type;
		result = prime * result
				+ ((virtualAddress == null) ? 0 : virtualAddress.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Segment))
			return false;
		Segment other = (Segment) obj;
		if (!equalsSignature(other))
			return false;
		Section[] thisSections = this.sections;
		Section[] otherSections = other.sections;
		// Lengths are compared first so the loop below stays within both arrays.
		int length = thisSections.length;
		if (length != otherSections.length)
			return false;
		for(int id=-1;++id<length;) {
			// Sections are matched by position and signature only, so the same sections in another
			// order make the segments unequal.
			if (!thisSections[id].equalsSignature(otherSections[id]))
				return false;
		}
		return true;
	}
	
	@Override
	public ElfNumber getVirtualAddress() { return virtualAddress; }
	
	@Override
	public ElfNumber getPhysicalAddress() { return physicalAddress; }
	
	@Override
	public int getFileSize() { return fileSize; }
	
	@Override
	public int getMemorySize() { return memorySize; }
	
	@Override
	public int getFlags() { return flags; }
	
	@Override
	public int getAlignment() { return alignment; }
	
	@Override
	public com.fenreren.elf.Section[] getSections() { return sections; }
	
	@Override
	public void generateUsing(ElfVisitor visitor) {
		visitor.visitSegment(this);
	}
}
