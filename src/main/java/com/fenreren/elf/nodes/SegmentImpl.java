package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.Segment;
import com.fenreren.elf.support.Address32;
import com.fenreren.elf.support.ProgramHeader;

import ej.annotation.Nullable;

/**
 * Base of program header nodes. Equality and hashing come only from the signature fields.
 */
public abstract class SegmentImpl extends ElfLinkerNode implements Segment {

	/**
	 * Description of this program header.
	 */
	public int type;

	/**
	 * Segment virtual address.
	 */
	public ElfNumber virtualAddress;

	/**
	 * Segment physical address.
	 */
	public ElfNumber physicalAddress;

	/**
	 * Byte offset from beginning of file for start of this segment.
	 */
	private final int offset;

	/**
	 * Byte size of the segment in the ELF file.
	 */
	public int fileSize;

	/**
	 * Byte size of the segment in memory.
	 */
	public int memorySize;

	/**
	 * Segment flags.
	 */
	public int flags;

	/**
	 * Segment alignment constraint. This value is a power of 2. A value 0 or 1 means the segment has no alignment
	 * constraints
	 */
	public int alignment;

	/**
	 * Generation ID (ordinal).
	 */
	public int generationId = -1;

	public SegmentImpl(ProgramHeader ph) {
		this.type = ph.type;
		// Both addresses are wrapped as Address32.
		this.virtualAddress = new Address32(ph.virtualAddress);
		this.physicalAddress = new Address32(ph.physicalAddress);
		// The file offset is fixed at construction. It is left out of equalsSignature and
		// hashCodeSignature, so segments at different offsets can be equal.
		this.offset = ph.offset;
		this.fileSize = ph.fileSize;
		this.memorySize = ph.memSize;
		this.flags = ph.flags;
		this.alignment = ph.align;

	}

	/**
	 * Both null gives true; exactly one null gives false.
	 */
	public static boolean equalsSignatureOrNull(SegmentImpl s1, SegmentImpl s2) {
		return s1 == s2 || s1 != null && s2 != null && s1.equalsSignature(s2);
	}

	public static int hashCodeSignatureOrNull(SegmentImpl s) {
		return s == null ? 0 : s.hashCodeSignature();
	}

	/**
	 * Covers every field except offset and generationId, and is the whole of equals.
	 */
	public boolean equalsSignature(SegmentImpl other) {
		return this.alignment == other.alignment && this.fileSize == other.fileSize
				&& this.flags == other.flags && this.memorySize == other.memorySize
				&& equalsOrNull(this.physicalAddress, other.physicalAddress)
				&& this.type == other.type
				&& equalsOrNull(this.virtualAddress, other.virtualAddress);
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public int hashCode() {
		return hashCodeSignature();
	}

	/**
	 * Similar to {@link #hashCode()} except that some fields are discarded.
	 *
	 * @return the signature hashcode of this object
	 */
	public int hashCodeSignature() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.alignment;
		result = prime * result + this.fileSize;
		result = prime * result + this.flags;
		result = prime * result + this.memorySize;
		result = prime * result + (this.physicalAddress == null ? 0 : this.physicalAddress.hashCode());
		result = prime * result + this.type;
		result = prime * result + (this.virtualAddress == null ? 0 : this.virtualAddress.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		// Accepts any SegmentImpl, so two subclasses with the same signature are equal.
		if ( !(obj instanceof SegmentImpl))
			return false;
		SegmentImpl other = (SegmentImpl) obj;
		if ( !equalsSignature(other))
			return false;
		return true;
	}

	@Override
	public ElfNumber getVirtualAddress() {
		return this.virtualAddress;
	}

	@Override
	public ElfNumber getPhysicalAddress() {
		return this.physicalAddress;
	}

	@Override
	public int getFileSize() {
		return this.fileSize;
	}

	@Override
	public int getMemorySize() {
		return this.memorySize;
	}

	@Override
	public int getFlags() {
		return this.flags;
	}

	@Override
	public int getAlignment() {
		return this.alignment;
	}

	@Override
	public int getOffset() {
		return offset;
	}

}
