package com.fenreren.elf.support;

/**
 * Holds columns in Program Header Table.
 */
public class ProgramHeader {
	/** Segment Type */
	public int type;
	/** Segment Offset in the file */
	public int offset;
	/** Virtual Address of the segment in memory */
	public int virtualAddress;
	/** Physical Address of the segment in memory (relevant if present). */
	public int physicalAddress;
	/** Size Of the segment in the file */
	public int fileSize;
	/** Size Of the segment in the memory */
	public int memSize;
	/** Segment Flags */
	public int flags;
	/** Segment Alignment */
	public int align;

	/**
	 * Constructs new <code>ProgramHeader</code>
	 */
	public ProgramHeader() {
	}

	/**
	 * Constructs new <code>ProgramHeader</code>
	 * 
	 * @param rawAddress the physical address
	 * @param effectiveLoadAddress the virtual address
	 */
	public ProgramHeader(int rawAddress, int effectiveLoadAddress) {
		// The raw address becomes the physical address and the effective load address becomes the
		// virtual one. Type, offset, sizes, flags and align stay zero until assigned.
		this.physicalAddress = rawAddress;
		this.virtualAddress = effectiveLoadAddress;
	}
}
